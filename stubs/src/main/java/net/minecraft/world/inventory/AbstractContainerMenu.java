// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
  public final NonNullList<Slot> slots = NonNullList.create();
  public final int containerId;
  private ItemStack carried = ItemStack.EMPTY;
  private int stateId;

  protected AbstractContainerMenu(MenuType<?> type, int containerId) { this.containerId = containerId; }

  protected Slot addSlot(Slot slot) {
    slot.index = slots.size();
    slots.add(slot);
    return slot;
  }

  /** The player's 27 main slots, then the hotbar 58 pixels below their top. */
  protected void addStandardInventorySlots(Container inventory, int left, int top) {
    for (int row = 0; row < 3; row++)
      for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + (row + 1) * 9, left + col * 18, top + row * 18));
    for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, left + col * 18, top + 58));
  }

  public Slot getSlot(int index) { return slots.get(index); }

  public ItemStack getCarried() { return carried; }

  public void setCarried(ItemStack stack) { carried = stack; }

  public int getStateId() { return stateId; }

  /** A slot update from the server, with the state id it carries. */
  public void setItem(int slot, int stateId, ItemStack stack) {
    getSlot(slot).set(stack);
    this.stateId = stateId;
  }

  /**
   * Sends nothing; the engine syncs changed slots to listeners.
   */
  public void broadcastChanges() {}
}
