// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
  private final int slot;
  public final Container container;
  /** Position in the menu. */
  public int index;
  public final int x, y;

  public Slot(Container container, int slot, int x, int y) {
    this.container = container;
    this.slot = slot;
    this.x = x;
    this.y = y;
  }

  public int getContainerSlot() { return slot; }

  public ItemStack getItem() { return container.getItem(slot); }

  public void set(ItemStack stack) {
    container.setItem(slot, stack);
    container.setChanged();
  }

  public boolean mayPlace(ItemStack stack) { return true; }

  public boolean mayPickup(Player player) { return true; }

  public boolean isActive() { return true; }

  public int getMaxStackSize() { return container.getMaxStackSize(); }

  public int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }
}
