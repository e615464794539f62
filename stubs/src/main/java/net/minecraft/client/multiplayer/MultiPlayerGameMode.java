// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

/** Sends nothing; keeps the container clicks. */
public class MultiPlayerGameMode {
  private final List<String> clicks = new ArrayList<>();

  public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {
    clicks.add(containerId + " " + slot + " " + button + " " + input);
  }

  /** The container clicks sent so far, "containerId slot button input". */
  public List<String> clicks() { return clicks; }

  public void handleCreativeModeItemAdd(ItemStack stack, int slot) {}

  public void handleInventoryButtonClick(int containerId, int button) {}
}
