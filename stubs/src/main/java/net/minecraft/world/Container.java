// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
  int getContainerSize();

  boolean isEmpty();

  ItemStack getItem(int slot);

  void setItem(int slot, ItemStack stack);

  default int getMaxStackSize() { return 99; }

  default void setChanged() {}

  default boolean stillValid(Player player) { return true; }
}
