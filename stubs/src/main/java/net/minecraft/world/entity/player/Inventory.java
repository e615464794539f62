// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Slots 0-8 hotbar, 9-35 main, 36-39 armour, 40 off hand; the project's engine patch extends it to 44 (43: worn bag). */
public final class Inventory implements Container {
  public final Player player;
  private final NonNullList<ItemStack> items = NonNullList.withSize(44, ItemStack.EMPTY);
  private int selected;

  public Inventory(Player player) { this.player = player; }

  @Override public int getContainerSize() { return items.size(); }

  @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }

  @Override public ItemStack getItem(int slot) { return items.get(slot); }

  @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

  public int getSelectedSlot() { return selected; }

  public void setSelectedSlot(int slot) { selected = slot; }

  /** Merges into matching stacks of slots 0-35, then fills empty ones; true when all of it fitted. */
  public boolean add(ItemStack stack) {
    if (stack.isEmpty()) return false;
    // Merging starts at slot 0; the engine tries the selected slot and off hand first.
    for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
      ItemStack held = items.get(i);
      if (held.isEmpty() || !ItemStack.isSameItemSameComponents(held, stack)) continue;
      int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
      if (moved > 0) {
        held.grow(moved);
        stack.shrink(moved);
      }
    }
    for (int i = 0; i < 36 && !stack.isEmpty(); i++) if (items.get(i).isEmpty()) items.set(i, stack.split(stack.getCount()));
    return stack.isEmpty();
  }
}
