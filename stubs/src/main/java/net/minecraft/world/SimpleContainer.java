// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
  private final NonNullList<ItemStack> items;

  public SimpleContainer(int size) { items = NonNullList.withSize(size, ItemStack.EMPTY); }

  public NonNullList<ItemStack> getItems() { return items; }

  @Override public int getContainerSize() { return items.size(); }

  /** Looks at the reported size only. */
  @Override public boolean isEmpty() {
    for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
    return true;
  }

  @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }

  /**
   * Unlike the game's, caps no count, skips setChanged.
   */
  @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }
}
