// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * Opens on the player's own inventory menu; its entity preview draws nothing, unlike the game's,
 * which shows the entity turning toward the mouse.
 */
public final class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
  public InventoryScreen(Player player) {
    super(player.inventoryMenu, player.getInventory(), Component.literal("Crafting"));
  }

  public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
      int size, float offset, float mouseX, float mouseY, LivingEntity entity) {
  }
}
