/*
 * Checks what the client start registers, how the patch items are added to creative tabs, and what
 * the creative search lists. Each test builds a fresh client on its own temporary game directory.
 * names() turns stacks into their hover names, so every assertion compares the text a player would
 * see. search() runs AdventureCreativeItems.appendAll with a query on an empty list, so its result
 * holds only what that query adds.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valvatra.protocol.Vanadinite;
import fr.valvatra.protocol.Volcanic;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start's registrations, the creative tabs and the creative search. */
class ItemsTest {
  @TempDir Path game;
  Minecraft mc;

  @BeforeEach
  void connect() {
    mc = HostExample.client(game);
  }

  /**
   * Uses the hover name's plain string, so translated or styled names are compared as the text
   * shown.
   */
  private static List<String> names(List<ItemStack> items) {
    return items.stream().map(stack -> stack.getHoverName().getString()).toList();
  }

  private static List<String> search(String query) {
    List<ItemStack> items = new ArrayList<>();
    AdventureCreativeItems.appendAll(items, query);
    return names(items);
  }

  @Test
  void startRegistersItemsBlocksAndTheFourRenderers() {
    Map<EntityType<?>, Class<?>> renderers = new LinkedHashMap<>();
    // Each registration is recorded as its entity type mapped to the class of the renderer built
    // from a fresh Context; the LinkedHashMap keeps call order, so the next assertions check both
    // order and renderer kind.
    ValvatraClient.start(new ValvatraClient.Renderers() {
      @Override public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> renderer) {
        renderers.put(type, renderer.create(new EntityRendererProvider.Context()).getClass());
      }
    });
    assertEquals(List.of(ValvatraClient.GUARD, ValvatraClient.RESIDENT, EntityTypes.VALVATRA_STEAM_CAR, EntityType.VEX),
        List.copyOf(renderers.keySet()));
    // Two entity types share GuardRenderer, so four registrations map to three distinct renderer
    // classes.
    assertEquals(List.of(GuardRenderer.class, GuardRenderer.class, SteamCarRenderer.class, GhostCarrierRenderer.class),
        List.copyOf(renderers.values()));
    for (String id : List.of("leather_backpack", "netherite_backpack", "royal_crown_fragment", "astral_draconic_fragment",
        "astral_shard", "steam_car", "berline", "omnibus", "luxury_car"))
      assertNotEquals(Items.AIR, BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("valvatra", id)), id);
    assertSame(Vanadinite.ORE, BuiltInRegistries.BLOCK.getValue(Vanadinite.ORE_ID));
    assertSame(Volcanic.ORE, BuiltInRegistries.BLOCK.getValue(Volcanic.ORE_ID));
  }

  @Test
  void creativeTabsGetThePatchItemsOnce() {
    CreativeModeTab combat = new CreativeModeTab(), food = new CreativeModeTab();
    // The two tabs are registered under the vanilla ids "combat" and "food_and_drinks"; the
    // assertions below expect items only in combat.
    for (var tab : Map.of("combat", combat, "food_and_drinks", food).entrySet())
      Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, ResourceKey.create(ResourceKey.createRegistryKey(
          Identifier.withDefaultNamespace("creative_mode_tab")), Identifier.withDefaultNamespace(tab.getKey())), tab.getValue());
    // A sword already in the tab before the patch runs is counted in the 12 below.
    combat.getDisplayItems().add(new ItemStack(Items.VANADINITE_SWORD));
    ValvatraClient.creativeTab(combat);
    // A second call on the same tab must not add the items again, so both the display list and the
    // search list stay at 12.
    ValvatraClient.creativeTab(combat);
    ValvatraClient.creativeTab(food);
    assertEquals(12, combat.getDisplayItems().size());
    assertEquals(12, combat.getSearchTabDisplayItems().size());
    assertTrue(combat.getDisplayItems().stream().anyMatch(stack -> stack.is(Items.VOLCANIC_BOOTS)));
    // The food tab, patched too, gets nothing.
    assertTrue(food.getDisplayItems().isEmpty());
  }

  @Test
  void creativeSearchListsAstralThenAdventureItems() {
    List<ItemStack> all = new ArrayList<>();
    AdventureCreativeItems.appendAll(all, "");
    // With an empty query all 11 entries come back in a fixed order: four astral entries, six bags
    // from leather to netherite, then the crown fragment.
    assertEquals(List.of("Fragment draconique", "Fragment des profondeurs", "Fragment des épreuves", "Éclat astral",
        "Sac Cuir", "Sac Cuivre", "Sac Fer", "Sac Or", "Sac Diamant", "Sac Netherite", "Fragment de couronne royale"), names(all));
    // Index 4 is "Sac Cuir"; its last lore line marks it as a catalogue model.
    assertEquals("Modèle du catalogue · fabrique un sac pour l’utiliser",
        all.get(4).get(DataComponents.LORE).lines().getLast().getString());
    // Appending again to a list that already holds the entries adds none, so the size stays 11.
    AdventureCreativeItems.appendAll(all, "");
    assertEquals(11, all.size());
    // Upper-case "DIAMANT" still finds "Sac Diamant", and the four astral entries come with it.
    assertEquals(List.of("Fragment draconique", "Fragment des profondeurs", "Fragment des épreuves", "Éclat astral", "Sac Diamant"),
        search("DIAMANT"));
    assertEquals(4, search("éclat").size());
    assertEquals(List.of("Fragment de couronne royale"), search("couronne"));
    assertEquals(List.of(), search("#valvatra"));
    // Without the grade command the founder furniture, such as the wardrobe, is not searchable.
    assertEquals(List.of(), search("armoire"));
  }

  @Test
  void founderEntriesNeedTheGradeCommand() {
    // Once the client knows the command "valvatra grade definir", founder entries join the list:
    // 21 in all, eggs and furniture first.
    mc.getConnection().addCommand("valvatra grade definir");
    List<String> all = search("");
    assertEquals(21, all.size());
    assertEquals(List.of("Œuf · Homme-lézard (Dwag)", "Œuf · Guerrier bandit (Dwag)", "Œuf · Acolyte nécromancien (Dwag)",
        "Œuf de fantôme nocturne", "Hôtel des ventes", "Guichet bancaire", "Chaise de salle à manger", "Armoire",
        "Lit double à baldaquin", "Lit double"), all.subList(0, 10));
    assertEquals(List.of("Lit double à baldaquin", "Lit double"), search("lit double"));
    assertEquals(List.of("Hôtel des ventes", "Guichet bancaire"), search("guichet"));
    // "necromancer" is not in the French name yet matches, so search looks beyond the displayed
    // name.
    assertEquals(List.of("Œuf · Acolyte nécromancien (Dwag)"), search("necromancer"));
    List<ItemStack> items = new ArrayList<>();
    AdventureCreativeItems.appendAll(items, "bedroom bed");
    assertEquals(List.of("Lit double"), names(items));
    // The stack found by "bedroom bed" carries the furniture model id and the template id in its
    // custom data.
    assertEquals(Identifier.parse("valvatra:furniture/bedroom_bed_double"), items.getFirst().get(DataComponents.ITEM_MODEL));
    assertEquals("bedroom_bed_double", items.getFirst().get(DataComponents.CUSTOM_DATA).copyTag()
        .getStringOr("valvatra_furniture_template", ""));
  }
}
