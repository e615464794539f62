/*
 * Checks how the client handles chest menus from village services. A screen passed through
 * ValvatraClient.opening, or a plain chest screen checked again on each tick, becomes
 * VillageServiceScreen once the chest's title and contents qualify. VillageBuildingPreview draws a
 * price card beside chests whose title carries a building-preview mark. Each test sets a 27-slot
 * chest menu with container id 5 as the player's open menu and fills slots with named paper items
 * whose lore gives the details. Clicks on the service screen reach the game mode as slot clicks on
 * that menu.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Village service chests: swapped for their own screen when opened or on a later tick; the price card beside marked chests. */
class VillageServiceTest {
  @TempDir Path game;
  Minecraft mc;
  /**
   * The 27 slots match the three rows of nine of the GENERIC_9x3 menu below.
   */
  SimpleContainer chest = new SimpleContainer(27);
  ChestMenu menu;

  @BeforeEach
  void connect() {
    mc = HostExample.client(game);
    // A game mode is set so that slot clicks have a target and can be read back through clicks().
    mc.gameMode = new MultiPlayerGameMode();
    // The menu has container id 5 and three rows, and the id 5 reappears in the recorded click.
    menu = new ChestMenu(MenuType.GENERIC_9x3, 5, mc.player.getInventory(), chest, 3);
    mc.player.containerMenu = menu;
  }

  /** The server's chest, opened as the client opens a screen. */
  void open(Component title) {
    // The screen goes through opening, which may return a replacement, before it is set.
    mc.gui.setScreen(ValvatraClient.opening(new ContainerScreen(menu, mc.player.getInventory(), title)));
  }

  void fill() {
    // Slot 4 holds the village heading, slot 11 a priced service with lore, and slot 22 the back
    // item.
    chest.setItem(4, named("Bourg · niveau 2"));
    chest.setItem(11, named("Forge du village", "Prix : 30 000 pièces", "Atelier et forgeron"));
    chest.setItem(22, named("Retour"));
  }

  /**
   * Makes paper with a custom name and one lore line per extra string. With no extra strings, the
   * lore is empty.
   */
  static ItemStack named(String name, String... lore) {
    ItemStack stack = new ItemStack(Items.PAPER);
    stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
    stack.set(DataComponents.LORE, new ItemLore(Stream.of(lore).map(line -> (Component) Component.literal(line)).toList()));
    return stack;
  }

  @Test
  void aServiceChestOpensAsItsScreenAndTheActionClicksItsSlot() {
    fill();
    open(Component.literal("Services du village · Bourg"));
    assertInstanceOf(VillageServiceScreen.class, mc.gui.screen());
    List<String> drawn = HostExample.draw(mc);
    assertTrue(drawn.containsAll(List.of("Bourg · niveau 2", "Forge du village", "Prix : 30 000 pièces")), drawn::toString);
    // Pressing the heading shows its information text instead of clicking a slot.
    HostExample.press(mc, "Bourg · niveau 2");
    assertTrue(HostExample.draw(mc).contains("Information du village."));
    // Of the three presses on the service, only one click is recorded: container 5, slot 11,
    // button 0, PICKUP.
    HostExample.press(mc, "Forge du village");
    HostExample.draw(mc);
    HostExample.press(mc, "Forge du village", true);
    HostExample.press(mc, "Forge du village", true);
    assertEquals(List.of("5 11 0 PICKUP"), mc.gameMode.clicks());
  }

  @Test
  void aChestFilledAfterOpeningIsSwappedOnALaterTick() {
    // Opened while empty, the chest stays a plain ContainerScreen after the first tick.
    open(Component.literal("Bâtisseur · Forge"));
    ValvatraClient.tick();
    assertEquals(ContainerScreen.class, mc.gui.screen().getClass());
    chest.setItem(13, named("Forge du village", "Atelier"));
    chest.setItem(11, named("Construire"));
    // An unknown item in slot 2 keeps the plain screen even with the service items in place. Once
    // slot 2 is cleared and Fermer fills slot 22, the next tick swaps in VillageServiceScreen.
    chest.setItem(2, named("Intrus"));
    ValvatraClient.tick();
    assertEquals(ContainerScreen.class, mc.gui.screen().getClass());
    chest.setItem(2, ItemStack.EMPTY);
    chest.setItem(22, named("Fermer"));
    ValvatraClient.tick();
    assertInstanceOf(VillageServiceScreen.class, mc.gui.screen());
  }

  /**
   * Each row gives the title, the mark after valvatra:building-preview:, the expected screen, and
   * two lines of the price card. forge:12000 shows its own price as 12 000, a bare forge shows 30
   * 000, and barracks:service shows an installed service. LA FORGE stays a plain chest screen,
   * while the other two titles become service screens.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
    "LA FORGE | forge:12000 | ContainerScreen | 12 000 pièces | Atelier et forgeron",
    "Bâtisseur · Forge | forge | VillageServiceScreen | 30 000 pièces | Atelier et forgeron",
    "Caserne · Bourg | barracks:service | VillageServiceScreen | Service installé | Parle au Capitaine"})
  void aMarkedChestShowsItsPriceCard(String title, String mark, String screen, String price, String detail) {
    // The mark travels in the title's insertion style, not in its visible text.
    open(Component.literal(title).withStyle(style -> style.withInsertion("valvatra:building-preview:" + mark)));
    assertEquals(screen, mc.gui.screen().getClass().getSimpleName());
    GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(mc.gui.width, mc.gui.height);
    // The cast succeeds for both expected screens, so VillageServiceScreen is itself a
    // ContainerScreen.
    VillageBuildingPreview.chest((ContainerScreen) mc.gui.screen(), graphics);
    assertTrue(graphics.drawnText().containsAll(List.of(price, detail)), graphics.drawnText()::toString);
  }
}
