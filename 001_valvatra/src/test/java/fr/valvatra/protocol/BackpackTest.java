/*
 * Covers the backpack both as an item and as equipment. BackpackItems stores an id, token, tier
 * and colour on a stack and turns it into that tier's backpack item, with a derived name, model
 * and lore. BackpackEquipment decides which stacks count as signed and provides the dedicated
 * inventory slot. It also saves and loads that slot with the inventory, drops its bag, and handles
 * shift-click moves into and out of it in the player's inventory menu.
 */
package fr.valvatra.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class BackpackTest {
  /**
   * JUnit creates a new instance for each test method, so each test gets its own level and player
   * and no worn bag leaks between tests.
   */
  private final ClientLevel level = new ClientLevel();
  private final LocalPlayer player = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "Aldric"), new ClientPacketListener());
  private final Inventory inventory = player.getInventory();

  /**
   * A signed red bag of the given tier with a random id and token, so separate calls give bags
   * with distinct identities.
   */
  private static ItemStack bag(int tier) {
    return BackpackItems.withState(new ItemStack(Items.LEATHER), UUID.randomUUID(), UUID.randomUUID(), tier, "red");
  }

  @Test
  void bagStateNameAndLore() {
    UUID id = UUID.randomUUID(), token = UUID.randomUUID();
    ItemStack bag = BackpackItems.withState(new ItemStack(Items.LEATHER), id, token, 2, "red");
    // withState changes the item itself: leather becomes the tier-2 backpack item.
    assertSame(AdventureItems.backpack(2), bag.getItem());
    assertEquals(List.of(id, token, 2, "red"), List.of(BackpackItems.id(bag), BackpackItems.token(bag), BackpackItems.tier(bag), BackpackItems.color(bag)));
    assertEquals("Sac Fer", bag.getHoverName().getString());
    // The model path joins the tier name and the colour; tier 2 is iron, matching the Sac Fer
    // name.
    assertEquals(Identifier.parse("valvatra:backpack/iron/red"), bag.get(DataComponents.ITEM_MODEL));
    assertEquals(1, bag.getMaxStackSize());
    // Re-applying state first upgrades to tier 3, then to tier 4 with a new colour. The lore must
    // still hold one capacity line, so the old line is replaced and the lore ends with 45 cases at
    // tier 4.
    ItemStack upgraded = BackpackItems.withState(BackpackItems.withState(bag, id, token, 3, "red"), id, token, 4, "blue");
    assertEquals("Sac Diamant", upgraded.getHoverName().getString());
    List<String> lore = upgraded.get(DataComponents.LORE).lines().stream().map(Component::getString).toList();
    assertEquals(1, lore.stream().filter(line -> line.contains("cases")).count(), lore.toString());
    assertEquals("45 cases · utiliser en main pour ouvrir", lore.getLast());
    ItemStack named = new ItemStack(Items.LEATHER);
    named.set(DataComponents.CUSTOM_NAME, Component.literal("Mon sac"));
    // A custom name set on the stack wins over the tier name.
    assertEquals("Mon sac", BackpackItems.withState(named, id, token, 0, "red").getHoverName().getString());
    assertFalse(BackpackItems.canBeNested(bag));
    // Tier 6 and an unknown colour are refused, while tier 5 is still valid with a capacity of 54.
    assertThrows(IllegalArgumentException.class, () -> BackpackItems.withState(bag, id, token, 6, "red"));
    assertThrows(IllegalArgumentException.class, () -> BackpackItems.withState(bag, id, token, 1, "golden"));
    assertEquals(54, BackpackItems.capacity(5));
  }

  @Test
  void onlyOneSignedBagIsWorn() {
    // Signed means a single stack that carries an id; a stack of 2, a preview and plain leather
    // all fail.
    assertTrue(BackpackEquipment.signed(bag(0)));
    ItemStack two = bag(0);
    two.setCount(2);
    assertFalse(BackpackEquipment.signed(two));
    // A preview stack is flagged as a result but has no id.
    ItemStack preview = BackpackItems.preview(1, "blue");
    assertTrue(BackpackItems.previewResult(preview));
    assertNull(BackpackItems.id(preview));
    assertFalse(BackpackEquipment.signed(preview));
    assertFalse(BackpackEquipment.signed(new ItemStack(Items.LEATHER)));

    Slot slot = BackpackEquipment.createSlot(inventory);
    // The equipment slot maps to container index SLOT, sits at (130, 62) and holds one item.
    assertEquals(List.of(BackpackEquipment.SLOT, 130, 62, 1), List.of(slot.getContainerSlot(), slot.x, slot.y, slot.getMaxStackSize()));
    assertTrue(slot.mayPlace(bag(1)));
    assertFalse(slot.mayPlace(preview));
    // ordinarySlot looks at container and index together, so the same index in another container
    // counts as ordinary.
    assertFalse(BackpackEquipment.ordinarySlot(slot));
    assertTrue(BackpackEquipment.ordinarySlot(new Slot(inventory, 5, 0, 0)));
    assertTrue(BackpackEquipment.ordinarySlot(new Slot(new SimpleContainer(64), BackpackEquipment.SLOT, 0, 0)));
  }

  @Test
  void saveLoadAndDrop() {
    ItemStack first = bag(0), last = bag(1);
    // Saving writes only the worn bag, under SLOT.
    BackpackEquipment.set(inventory, first);
    List<ItemStackWithSlot> saved = new ArrayList<>();
    BackpackEquipment.save(inventory, saved::add);
    assertEquals(List.of(new ItemStackWithSlot(BackpackEquipment.SLOT, first)), saved);
    // On load, the later entry for index 43 replaces the earlier one, so the last bag ends up
    // worn.
    List<ItemStackWithSlot> read = List.of(new ItemStackWithSlot(43, first), new ItemStackWithSlot(12, bag(2)), new ItemStackWithSlot(43, last));
    BackpackEquipment.load(inventory, read::iterator);
    assertSame(last, BackpackEquipment.get(inventory));
    // Loading with no entries clears the slot instead of keeping the old bag.
    BackpackEquipment.load(inventory, List.<ItemStackWithSlot>of()::iterator);
    assertTrue(BackpackEquipment.get(inventory).isEmpty());

    BackpackEquipment.set(inventory, first);
    // Drop spawns the worn stack itself as an item entity near the player at (0, 64, 0) and
    // empties the slot.
    player.setPos(0, 64, 0);
    BackpackEquipment.drop(inventory);
    assertTrue(BackpackEquipment.get(inventory).isEmpty());
    List<ItemEntity> dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(-2, 62, -2, 2, 68, 2));
    assertSame(first, dropped.getFirst().getItem());
  }

  @Test
  void quickMoveEquipsAndTakesOff() {
    InventoryMenu menu = player.inventoryMenu;
    // Indexes outside the menu return null instead of throwing.
    assertNull(BackpackEquipment.quickMove(menu, player, -1));
    assertNull(BackpackEquipment.quickMove(menu, player, menu.slots.size()));
    ItemStack bag = bag(2);
    inventory.setItem(9, bag);
    // Menu slot 0 holds nothing here, so there is nothing to move.
    assertNull(BackpackEquipment.quickMove(menu, player, 0));
    // Menu index 9 is inventory slot 9. Shift-clicking a bag there moves that same stack into the
    // empty backpack slot and clears the source.
    ItemStack moved = BackpackEquipment.quickMove(menu, player, 9);
    assertTrue(ItemStack.matches(bag, moved));
    assertSame(bag, BackpackEquipment.get(inventory));
    assertTrue(inventory.getItem(9).isEmpty());
    // While a bag is worn, a second bag is not moved and the result is null.
    inventory.setItem(10, bag(3));
    assertNull(BackpackEquipment.quickMove(menu, player, 10));

    // Shift-clicking the empty backpack slot returns an empty stack, not null.
    assertTrue(BackpackEquipment.quickMove(menu, player, BackpackEquipment.MENU_SLOT).isEmpty());
    ItemStack worn = bag(4);
    // Taking the bag off puts it in the first free inventory slot, 0, and empties the backpack
    // slot.
    menu.getSlot(BackpackEquipment.MENU_SLOT).set(worn);
    assertTrue(ItemStack.matches(worn, BackpackEquipment.quickMove(menu, player, BackpackEquipment.MENU_SLOT)));
    assertSame(worn, inventory.getItem(0));
    assertTrue(menu.getSlot(BackpackEquipment.MENU_SLOT).getItem().isEmpty());
    // With all 36 inventory slots full, taking the bag off fails: the result is empty and the bag
    // stays worn.
    for (int i = 0; i < 36; i++) inventory.setItem(i, new ItemStack(Items.LEATHER));
    menu.getSlot(BackpackEquipment.MENU_SLOT).set(worn);
    assertTrue(BackpackEquipment.quickMove(menu, player, BackpackEquipment.MENU_SLOT).isEmpty());
    assertSame(worn, menu.getSlot(BackpackEquipment.MENU_SLOT).getItem());
  }
}
