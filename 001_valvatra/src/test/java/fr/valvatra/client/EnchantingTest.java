/*
 * Calls the astral enchanting hooks directly on an EnchantmentMenu. The shard counts as a reagent
 * alongside lapis, while a diamond does not. Offers marked by negative clues are drawn and get
 * tooltips. Clicks are refused without a player, on a slot with no astral clue, or once the shard
 * is replaced by lapis.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valvatra.protocol.AstralEnchantingInput;
import fr.valvatra.protocol.AstralItems;
import fr.valvatra.protocol.AstralPower;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The enchanting table's hooks: the shard as reagent, the astral offers drawn, their tooltips and clicks. */
class EnchantingTest {
  @TempDir Path game;

  @Test
  void astralOffersAreDrawnExplainedAndClicked() {
    Minecraft mc = HostExample.client(game);
    assertTrue(AstralEnchantingInput.isReagent(AstralItems.shard(1), Items.LAPIS_LAZULI));
    assertTrue(AstralEnchantingInput.isReagent(new ItemStack(Items.LAPIS_LAZULI), Items.LAPIS_LAZULI));
    assertFalse(AstralEnchantingInput.isReagent(new ItemStack(Items.DIAMOND), Items.LAPIS_LAZULI));

    EnchantmentMenu menu = new EnchantmentMenu(7, mc.player.getInventory());
    GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(mc.gui.width, mc.gui.height);
    // Without a shard or an astral clue the vanilla table draws as usual.
    assertFalse(AstralEnchantmentView.background(menu, graphics, mc.font, 100, 50, 0, 0));
    assertFalse(AstralEnchantmentView.tooltip(menu, graphics, mc.font, 100, 50, 0, 0));
    menu.getSlot(0).set(new ItemStack(Items.IRON_PICKAXE));
    menu.getSlot(1).set(AstralItems.shard(3));
    // Both offers cost 1. The drawn names Prospection and Capture des âmes come from the clues
    // -1002 and -1004.
    menu.costs[0] = menu.costs[1] = 1;
    menu.enchantClue[0] = -1002;
    menu.enchantClue[1] = -1004;
    assertTrue(AstralEnchantmentView.background(menu, graphics, mc.font, 100, 50, 0, 0));
    assertEquals(List.of("Prospection", "1 Éclat", "Capture des âmes", "1 Éclat"), graphics.drawnText());
    graphics.drawnText().clear();
    // With the origin at (100, 50), the mouse offset here is (70, 32): the hook claims the hover
    // but draws no text. At (60, 38), below, it draws the second offer's name, description and
    // cost.
    assertTrue(AstralEnchantmentView.tooltip(menu, graphics, mc.font, 100, 50, 170, 82));
    assertEquals(List.of(), graphics.drawnText());
    assertTrue(AstralEnchantmentView.tooltip(menu, graphics, mc.font, 100, 50, 160, 88));
    assertEquals(List.of("Capture des âmes", AstralPower.Type.CAPTURE.description, "Coût : 1 Éclat astral"), graphics.drawnText());

    assertTrue(AstralEnchantmentView.click(menu, mc.player, 0));
    // Slot 2 was given no astral clue, and a null player is refused too.
    assertFalse(AstralEnchantmentView.click(menu, mc.player, 2));
    assertFalse(AstralEnchantmentView.click(menu, null, 0));
    // Of the numbers tried, -1001 maps to a power while -1005 and 3 map to none.
    assertEquals(AstralPower.Type.VITALITY, AstralEnchantmentView.power(-1001));
    assertNull(AstralEnchantmentView.power(-1005));
    assertNull(AstralEnchantmentView.power(3));
    menu.getSlot(1).set(new ItemStack(Items.LAPIS_LAZULI));
    // With lapis in place of the shard, the offers can no longer be clicked.
    assertFalse(AstralEnchantmentView.click(menu, mc.player, 0));
    // The clues keep the astral view, its offers now out of reach.
    assertTrue(AstralEnchantmentView.mode(menu));
  }
}
