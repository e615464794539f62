// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface MenuConstructor {
  AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}
