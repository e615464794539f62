/*
 * Replaces every slot of a chest menu with a copy that keeps the same container and container
 * index but has a new screen position and new rules. Indices 0 to 26 are the chest's slots, and
 * only the first four stay active: 0 takes ingots, gems and raw ores, 1 takes sticks, 2 takes coal
 * or charcoal, and 3 refuses placement but can be taken from. Indices from 27 on are the player's
 * inventory and accept anything.
 */
package fr.valvatra.protocol;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ForgeSlots {
  public static final String TITLE = "Atelier · ValvaTra";

  public static void install(ChestMenu menu) {
    for (int n = 0; n < menu.slots.size(); n++) {
      int id = n;
      Slot old = menu.slots.get(n);
      int x;
      int y;
      if (n < 27) {
        // Slots 0 to 3 sit on one row at x 190, 222, 254 and 302. The hidden slots 4 to 26 share
        // the x of slot 3.
        x = n == 0 ? 190 : n == 1 ? 222 : n == 2 ? 254 : 302;
        y = 92;
      } else {
        int k = n - 27;
        // The first 27 inventory slots form three rows of nine from y 154, and the rest form one
        // row at y 212. For example, n = 40 gives k = 13, so x = 178 + 4 * 18 = 250 and y = 172.
        x = 178 + (k < 27 ? k % 9 : k - 27) * 18;
        y = k < 27 ? 154 + (k / 9) * 18 : 212;
      }
      Slot slot =
          new Slot(old.container, old.getContainerSlot(), x, y) {
            @Override
            public boolean isActive() {
              // Chest slots 4 to 26 are inactive, which hides them. mayPickup relies on this to
              // block taking from them too.
              return id < 4 || id >= 27;
            }

            @Override
            public boolean mayPickup(Player player) {
              return isActive();
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
              if (id >= 27) return true;
              if (id == 1) return stack.is(Items.STICK);
              if (id == 2) return stack.is(Items.COAL) || stack.is(Items.CHARCOAL);
              if (id != 0) return false;
              return stack.is(Items.IRON_INGOT)
                  || stack.is(Items.GOLD_INGOT)
                  || stack.is(Items.DIAMOND)
                  || stack.is(Items.VANADINITE)
                  || stack.is(Items.RAW_IRON)
                  || stack.is(Items.RAW_GOLD)
                  || stack.is(Items.RAW_COPPER);
            }
          };
      // The index is set to the list position, which the replaced slot occupied.
      slot.index = n;
      menu.slots.set(n, slot);
    }
  }
}
