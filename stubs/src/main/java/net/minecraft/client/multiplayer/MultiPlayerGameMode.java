// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

/** Sends nothing. */
public class MultiPlayerGameMode {
  public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {}

  public void handleCreativeModeItemAdd(ItemStack stack, int slot) {}

  public void handleInventoryButtonClick(int containerId, int button) {}
}
