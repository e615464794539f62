// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
  private ContainerHelper() {}

  /** Writes the non-empty stacks under "Items" with their slot. */
  public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
    ValueOutput.TypedOutputList<ItemStackWithSlot> list = output.list("Items");
    for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty()) list.add(new ItemStackWithSlot(i, items.get(i).copy()));
  }

  /** Clears the list, then puts back every saved stack whose slot fits. */
  public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
    items.clear();
    for (ItemStackWithSlot s : input.<ItemStackWithSlot>listOrEmpty("Items"))
      if (s.slot() >= 0 && s.slot() < items.size()) items.set(s.slot(), s.stack().copy());
  }
}
