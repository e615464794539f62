/*
 * Checks the slot layout ForgeSlots installs on a 27-slot chest menu followed by the player
 * inventory: where each slot sits, which slots are active, and what each workshop slot accepts.
 */
package fr.valvatra.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class ForgeSlotsTest {
  @Test
  void workshopSlotsArePlacedAndFiltered() {
    // 27 container slots plus 36 player slots give menu indexes 0 to 62.
    ChestMenu menu = new ChestMenu(MenuType.GENERIC_9x3, 1, new Inventory(null), new SimpleContainer(27), 3);
    ForgeSlots.install(menu);
    // Each entry is index, x, y; slot 26 shares slot 3's position.
    int[][] places = {{0, 190, 92}, {1, 222, 92}, {2, 254, 92}, {3, 302, 92}, {26, 302, 92}, {27, 178, 154}, {53, 322, 190}, {54, 178, 212}, {62, 322, 212}};
    for (int[] p : places) {
      Slot slot = menu.getSlot(p[0]);
      assertEquals(p[0], slot.index);
      assertEquals(p[1], slot.x, "x of " + p[0]);
      assertEquals(p[2], slot.y, "y of " + p[0]);
      // Only container slots 0 to 3 and player slots from 27 up are active, and pickup follows
      // activity.
      assertEquals(p[0] < 4 || p[0] >= 27, slot.isActive(), "active " + p[0]);
      assertEquals(slot.isActive(), slot.mayPickup(null));
    }
    // Slot 0 takes ores, slot 1 sticks and slot 2 fuel. Slot 3 refuses a diamond, inactive slot 10
    // refuses coal, and player slot 40 still takes a stick.
    assertTrue(menu.getSlot(0).mayPlace(new ItemStack(Items.VANADINITE)));
    assertTrue(menu.getSlot(0).mayPlace(new ItemStack(Items.RAW_COPPER)));
    assertFalse(menu.getSlot(0).mayPlace(new ItemStack(Items.STICK)));
    assertTrue(menu.getSlot(1).mayPlace(new ItemStack(Items.STICK)));
    assertTrue(menu.getSlot(2).mayPlace(new ItemStack(Items.CHARCOAL)));
    assertFalse(menu.getSlot(2).mayPlace(new ItemStack(Items.DIAMOND)));
    assertFalse(menu.getSlot(3).mayPlace(new ItemStack(Items.DIAMOND)));
    assertFalse(menu.getSlot(10).mayPlace(new ItemStack(Items.COAL)));
    assertTrue(menu.getSlot(40).mayPlace(new ItemStack(Items.STICK)));
  }
}
