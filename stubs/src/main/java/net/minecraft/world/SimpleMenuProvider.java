// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuConstructor;

public final class SimpleMenuProvider implements MenuProvider {
  private final MenuConstructor menu;
  private final Component title;

  public SimpleMenuProvider(MenuConstructor menu, Component title) {
    this.menu = menu;
    this.title = title;
  }

  @Override public Component getDisplayName() { return title; }

  @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) { return menu.createMenu(id, inventory, player); }
}
