/*
 * Checks the lines that ValvatraClient.tooltip adds under an item's name, given a base list that
 * holds only that name. Kingdom resources get fixed explanatory lines, and other plain items keep
 * the name alone. Tools and backpacks get a profession tier line plus the player's level in that
 * profession. These lines appear only once a progress payload has delivered profession data, and
 * the level line is green or red depending on whether the level reaches the tier.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.valvatra.protocol.BackpackItems;
import fr.valvatra.protocol.CivicPayload;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TooltipDisplay;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Item tooltips as the client shows them, through the start. */
class TooltipTest {
  @TempDir Path game;
  Minecraft mc;

  @BeforeEach
  void connect() {
    mc = HostExample.client(game);
  }

  /**
   * Returns the tooltip as plain strings, starting from a list that holds only the name line Nom.
   */
  private static List<String> tooltip(ItemStack stack) {
    return ValvatraClient.tooltip(stack, List.of(Component.literal("Nom"))).stream().map(Component::getString).toList();
  }

  @Test
  void kingdomResourcesExplainThemselves() {
    List<String> dust = tooltip(new ItemStack(Items.TERRITORY_DUST));
    // The list is the name plus four added lines, so index 1 is the first added line and index 4
    // the last.
    assertEquals(5, dust.size());
    assertEquals("Alimente et prolonge la protection de ton Totem.", dust.get(1));
    assertEquals("Dépose-le au Totem, puis ouvre Évolution.", tooltip(new ItemStack(Items.TERRITORY_CRYSTAL)).get(4));
    assertEquals(List.of("Nom"), tooltip(new ItemStack(Items.STICK)));
  }

  @Test
  void professionTierAndLevelFromTheProgressData() {
    ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
    // Before any progress payload, no profession line is added.
    assertEquals(List.of("Nom"), tooltip(pickaxe));
    ValvatraClient.payload(mc.getConnection(), new CivicPayload("{\"mode\":\"progress\",\"visible\":true,\"name\":\"Mineur\",\"xp\":0,"
        + "\"professionSystem\":true,\"professions\":[{\"id\":\"MINEUR\",\"xp\":300},{\"id\":\"MAROQUINIER\",\"xp\":3450},"
        + "{\"id\":\"FERMIER\",\"xp\":0},{\"id\":\"BUCHERON\",\"xp\":0},{\"id\":\"FORGERON\",\"xp\":0},{\"id\":\"CONSTRUCTEUR\",\"xp\":0}]}"));
    List<Component> lines = ValvatraClient.tooltip(pickaxe, List.of(Component.literal("Nom")));
    // MINEUR's 300 xp shows as level 3, below the tier of 10, so the level line is red.
    assertEquals(List.of("Nom", "Disponible au palier 10 du métier Mineur", "Ton niveau 3/10"), lines.stream().map(Component::getString).toList());
    assertEquals(TextColor.fromRgb(ChatFormatting.RED.getColor()), lines.get(2).getStyle().getColor());
    // Appending again to lines that already hold the tier lines returns them unchanged, so the
    // lines are never doubled.
    assertEquals(lines, ProfessionRecipeTooltips.append(pickaxe, lines));
    // The backpack preview starts with no base lines. MAROQUINIER's 3450 xp reaches level 10, so
    // its level line is green.
    List<Component> bag = ValvatraClient.tooltip(BackpackItems.preview(1, "red"), List.of());
    assertEquals(List.of("Disponible au palier 10 du métier Maroquinier", "Ton niveau 10/10"), bag.stream().map(Component::getString).toList());
    assertEquals(TextColor.fromRgb(ChatFormatting.GREEN.getColor()), bag.get(1).getStyle().getColor());
    // With this TOOLTIP_DISPLAY component set, the profession lines are left out again.
    pickaxe.set(DataComponents.TOOLTIP_DISPLAY, new TooltipDisplay(true));
    assertEquals(List.of("Nom"), tooltip(pickaxe));
  }
}
