/*
 * Runs BackpackInventoryControls and RoyalFragmentCreativeControls on a HostExample client whose
 * game mode is swapped for a recorder, so each container input, creative item add and inventory
 * button click becomes a line in sent and the tests can assert exactly what would be sent. The
 * cases are the survival bag button, its absence off a ValvaTra server, the empty bag slot tooltip
 * and creative slot positions, and creative clicks on bags and royal fragments, which are replayed
 * through the inventory menu as container inputs, turned into creative adds, or swallowed.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import fr.valvatra.protocol.AdventureItems;
import fr.valvatra.protocol.BackpackItems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bag slot and buttons of the inventory and creative screens, and the creative click hooks. */
class BackpackControlsTest {
  @TempDir Path game;
  Minecraft mc;
  Inventory inventory;
  /**
   * Recorded game-mode calls in order; cleared between the phases of a test.
   */
  final List<String> sent = new ArrayList<>();

  @BeforeEach
  void connect() {
    mc = HostExample.client(game);
    inventory = mc.player.getInventory();
    // The host's game mode; a replayed click reports whether the creative echo would pass meanwhile.
    mc.gameMode = new MultiPlayerGameMode() {
      @Override public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {
        // The line also notes whether creativeEchoAllowed would pass for this slot during the
        // call, and marks the call when the player's open menu is not the inventory menu, so a
        // replay must switch to the inventory menu while it sends.
        sent.add("input " + slot + " " + button + " " + input + " echo " + BackpackInventoryControls.creativeEchoAllowed(slot, ItemStack.EMPTY)
            + (player.containerMenu == player.inventoryMenu ? "" : " wrong menu"));
      }

      @Override public void handleCreativeModeItemAdd(ItemStack stack, int slot) { sent.add("add " + stack + " " + slot); }

      @Override public void handleInventoryButtonClick(int containerId, int button) { sent.add("button " + containerId + " " + button); }
    };
  }

  private static ItemStack bag(int tier) {
    return BackpackItems.withState(new ItemStack(Items.LEATHER), UUID.randomUUID(), UUID.randomUUID(), tier, "red");
  }

  private CreativeModeInventoryScreen creative(boolean inventoryTab) throws Exception {
    // instabuild is the creative flag; with it off a creative click is not handled, as the last
    // test shows.
    mc.player.getAbilities().instabuild = true;
    CreativeModeInventoryScreen screen = new CreativeModeInventoryScreen(mc.player);
    mc.gui.setScreen(screen);
    // The open menu is set to the creative menu so tests can check that a replay restores it.
    mc.player.containerMenu = screen.getMenu();
    screen.selectInventoryTab(inventoryTab);
    ValvatraClient.opened(screen);
    return screen;
  }

  /** A slot of the creative inventory tab as the game builds it: its container slot is the menu position, its index unset. */
  private Slot tabSlot(int menuPosition) {
    Slot target = mc.player.inventoryMenu.getSlot(menuPosition);
    return new Slot(target.container, menuPosition, 0, 0) {
      @Override public ItemStack getItem() { return target.getItem(); }

      @Override public void set(ItemStack stack) { target.set(stack); }
    };
  }

  @Test
  void inventoryBagButtonOpensTheWornBag() throws Exception {
    mc.gui.setScreen(new InventoryScreen(mc.player));
    ValvatraClient.opened(mc.gui.screen());
    // With no bag worn the button is drawn but a press sends nothing; once a bag sits in
    // INVENTORY_SLOT the press sends button 3901 for container 0 and closes the screen.
    assertTrue(HostExample.draw(mc).containsAll(List.of("›", "Espace ValvaTra")));
    HostExample.press(mc, "›");
    assertEquals(List.of(), sent);
    inventory.setItem(BackpackInventoryControls.INVENTORY_SLOT, bag(1));
    HostExample.draw(mc);
    HostExample.press(mc, "›");
    assertEquals(List.of("button 0 3901"), sent);
    assertNull(mc.gui.screen());
  }

  @Test
  void noButtonsOffAValvatraServer() throws Exception {
    mc.player = new LocalPlayer(mc.level, new GameProfile(UUID.randomUUID(), "Aldric"), new ClientPacketListener());
    mc.gui.setScreen(new InventoryScreen(mc.player));
    ValvatraClient.opened(mc.gui.screen());
    // With a plain client connection the inventory screen gets no added widgets at all.
    assertEquals(List.of(), mc.gui.screen().children());
    assertFalse(BackpackInventoryControls.supported());
  }

  @Test
  void emptyBagSlotTooltipAndCreativePlacement() throws Exception {
    InventoryScreen screen = new InventoryScreen(mc.player);
    mc.gui.setScreen(screen);
    // The bag slot is 138,70 from the inventory's top-left corner; hovering 16 px lower draws
    // nothing, so the two calls leave one tooltip, and with a bag in the slot hovering adds no
    // further text.
    int x = VillageBuildingPreview.LEFT.getInt(screen) + 138, y = VillageBuildingPreview.TOP.getInt(screen) + 70;
    GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(mc.gui.width, mc.gui.height);
    BackpackInventoryControls.tooltip(screen, graphics, x, y);
    BackpackInventoryControls.tooltip(screen, graphics, x, y + 16);
    assertEquals(1, graphics.drawnText().size());
    assertTrue(graphics.drawnText().getFirst().startsWith("Emplacement de sac\n"));
    inventory.setItem(BackpackInventoryControls.INVENTORY_SLOT, bag(0));
    BackpackInventoryControls.tooltip(screen, graphics, x, y);
    assertEquals(1, graphics.drawnText().size());

    // Slot 46 is placed at 130,20 whatever coordinates it is given, while slot 45 keeps its own
    // 44,52.
    assertEquals(List.of(130, 20, 44, 52), List.of(BackpackInventoryControls.creativeX(46, 9), BackpackInventoryControls.creativeY(46, 9),
        BackpackInventoryControls.creativeX(45, 44), BackpackInventoryControls.creativeY(45, 52)));
    CreativeModeInventoryScreen items = creative(false);
    assertTrue(HostExample.draw(mc).contains("Espace ValvaTra"));
    // The "Ouvrir" button appears only on the inventory tab, after anchor places the controls
    // again.
    assertFalse(HostExample.draw(mc).contains("Ouvrir"));
    items.selectInventoryTab(true);
    BackpackInventoryControls.anchor(items);
    assertTrue(HostExample.draw(mc).contains("Ouvrir"));
  }

  @Test
  void creativeBagClicksReplayThroughTheInventoryMenu() throws Exception {
    CreativeModeInventoryScreen screen = creative(true);
    var menu = mc.player.inventoryMenu;
    ItemStack preview = BackpackItems.preview(2, "blue");
    menu.setCarried(preview);
    // A clone click with no slot leaves the carried preview in place but still counts as handled;
    // putting the preview down on slot 46 empties the cursor and becomes one creative add of an
    // iron backpack there.
    assertTrue(BackpackInventoryControls.nativeCreativeClick(screen, null, 46, 2, ContainerInput.CLONE));
    assertSame(preview, menu.getCarried());
    assertTrue(BackpackInventoryControls.nativeCreativeClick(screen, tabSlot(46), 46, 0, ContainerInput.PICKUP));
    assertTrue(menu.getCarried().isEmpty());
    assertEquals(List.of("add 1 valvatra:iron_backpack 46"), sent);

    sent.clear();
    // The first hotbar slot is the inventory menu's slot 36.
    inventory.setItem(0, bag(3));
    Slot slot = tabSlot(36);
    assertTrue(BackpackInventoryControls.nativeCreativeClick(screen, slot, 36, 0, ContainerInput.PICKUP));
    assertTrue(BackpackInventoryControls.nativeCreativeClick(screen, slot, 36, 2, ContainerInput.CLONE));
    inventory.setItem(3, bag(0));
    assertTrue(BackpackInventoryControls.nativeCreativeClick(screen, menu.getSlot(10), 10, 3, ContainerInput.SWAP));
    assertFalse(BackpackInventoryControls.nativeCreativeClick(screen, menu.getSlot(11), 11, 0, ContainerInput.PICKUP));
    // Pickup and swap touching a real bag are replayed as container inputs with the creative echo
    // refused meanwhile, the clone of a real bag sends nothing, and a plain pickup on slot 11 is
    // left to the game; afterwards the creative menu is the open menu again.
    assertEquals(List.of("input 36 0 PICKUP echo false", "input 10 3 SWAP echo false"), sent);
    assertSame(screen.getMenu(), mc.player.containerMenu);

    assertTrue(BackpackInventoryControls.creativeEchoAllowed(9, new ItemStack(Items.STICK)));
    assertTrue(BackpackInventoryControls.creativeEchoAllowed(9, preview));
    assertFalse(BackpackInventoryControls.creativeEchoAllowed(9, bag(1)));
    // The echo passes for ordinary items and bag previews on slot 9, but not for a real bag, nor
    // for a stick on slot 46.
    assertFalse(BackpackInventoryControls.creativeEchoAllowed(46, new ItemStack(Items.STICK)));
    screen.selectInventoryTab(false);
    // Once an item tab is shown, the same tab-slot click is no longer handled.
    assertFalse(BackpackInventoryControls.nativeCreativeClick(screen, slot, 36, 0, ContainerInput.PICKUP));
  }

  @Test
  void royalFragmentsReplayAndTheCatalogueClones() throws Exception {
    CreativeModeInventoryScreen screen = creative(false);
    CompoundTag tag = new CompoundTag();
    tag.putBoolean("valvatra_royal_fragment", true);
    tag.putString("valvatra_royal_catalogue", mc.player.getUUID().toString());
    ItemStack fragment = new ItemStack(AdventureItems.royalFragment(), 4);
    fragment.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    inventory.setItem(5, fragment);
    // An item tab shows the hotbar: its slot 5 is the inventory menu's slot 41.
    Slot hotbar = new Slot(inventory, 5, 0, 0);
    assertTrue(BackpackInventoryControls.nativeCreativeClick(screen, hotbar, 50, 0, ContainerInput.PICKUP));
    assertTrue(BackpackInventoryControls.nativeCreativeClick(screen, hotbar, 50, 2, ContainerInput.CLONE));
    // A fragment bearing the player's own catalogue id is replayed as a pickup on menu slot 41,
    // and its clone becomes a creative add of a single fragment at slot 9.
    assertEquals(List.of("input 41 0 PICKUP echo false", "add 1 valvatra:royal_crown_fragment 9"), sent);
    assertFalse(RoyalFragmentCreativeControls.echoAllowed(41, fragment));
    assertTrue(RoyalFragmentCreativeControls.echoAllowed(41, new ItemStack(AdventureItems.royalFragment())));
    // The inventory tab shows the same slot at its menu index.
    sent.clear();
    screen.selectInventoryTab(true);
    assertTrue(BackpackInventoryControls.nativeCreativeClick(screen, tabSlot(41), 41, 0, ContainerInput.PICKUP));
    assertEquals(List.of("input 41 0 PICKUP echo false"), sent);
    screen.selectInventoryTab(false);

    sent.clear();
    tag.putString("valvatra_royal_catalogue", UUID.randomUUID().toString());
    fragment.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    assertTrue(BackpackInventoryControls.nativeCreativeClick(screen, hotbar, 50, 2, ContainerInput.CLONE));
    mc.player.getAbilities().instabuild = false;
    assertFalse(BackpackInventoryControls.nativeCreativeClick(screen, hotbar, 50, 0, ContainerInput.PICKUP));
    // With another player's catalogue id the clone is still handled but sends nothing, and with
    // instabuild off even a pickup is not handled.
    assertEquals(List.of(), sent);
  }
}
