// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** 0 crafting result, 1-4 grid, 5-8 armour, 9-44 inventory, 45 off hand, 46 the worn bag (engine patch). */
public final class InventoryMenu extends AbstractContainerMenu {
  public InventoryMenu(Inventory inventory, boolean active, Player owner) {
    super(null, 0);
    SimpleContainer crafting = new SimpleContainer(5);
    addSlot(new Slot(crafting, 0, 154, 28));
    for (int i = 0; i < 4; i++) addSlot(new Slot(crafting, i + 1, 98 + i % 2 * 18, 18 + i / 2 * 18));
    // Armour slots take any item, unlike the engine.
    for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
    addStandardInventorySlots(inventory, 8, 84);
    addSlot(new Slot(inventory, 40, 77, 62));
    addSlot(new Slot(inventory, 43, 130, 62));
  }
}
