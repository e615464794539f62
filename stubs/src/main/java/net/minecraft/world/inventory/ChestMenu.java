// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public final class ChestMenu extends AbstractContainerMenu {
  private final int rows;

  /** Rows of nine container slots, then the player inventory. */
  public ChestMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, int rows) {
    // No container size check here, unlike the engine.
    super(type, containerId);
    this.rows = rows;
    for (int row = 0; row < rows; row++)
      for (int col = 0; col < 9; col++) addSlot(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
    addStandardInventorySlots(inventory, 8, 31 + rows * 18);
  }

  public int getRowCount() { return rows; }
}
