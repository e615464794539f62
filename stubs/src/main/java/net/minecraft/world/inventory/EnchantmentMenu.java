// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

/** Slot 0 the item, slot 1 the reagent, then the player inventory. */
public final class EnchantmentMenu extends AbstractContainerMenu {
  public final int[] costs = new int[3];
  public final int[] enchantClue = {-1, -1, -1};

  public EnchantmentMenu(int containerId, Inventory inventory) {
    super(null, containerId);
    SimpleContainer table = new SimpleContainer(2);
    addSlot(new Slot(table, 0, 15, 47));
    // Takes any item, not only lapis.
    addSlot(new Slot(table, 1, 35, 47));
    addStandardInventorySlots(inventory, 8, 84);
  }
}
