// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
  public CreativeModeInventoryScreen(Player player) {
    super(new ItemPickerMenu(), player.getInventory(), Component.empty());
    imageWidth = 195;
    imageHeight = 136;
  }

  private boolean inventoryOpen;

  public boolean isInventoryOpen() {
    return inventoryOpen;
  }

  /** The tab buttons: the inventory tab (true) or an item tab. */
  public void selectInventoryTab(boolean open) {
    inventoryOpen = open;
  }

  public static final class ItemPickerMenu extends AbstractContainerMenu {
    ItemPickerMenu() {
      super(null, 0);
    }
  }
}
