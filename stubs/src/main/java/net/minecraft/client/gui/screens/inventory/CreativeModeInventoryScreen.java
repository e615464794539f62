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

  public boolean isInventoryOpen() {
    return false;
  }

  public static final class ItemPickerMenu extends AbstractContainerMenu {
    ItemPickerMenu() {
      super(null, 0);
    }
  }
}
