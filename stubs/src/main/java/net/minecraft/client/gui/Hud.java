// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.PlayerTabOverlay;

public final class Hud {
  public boolean hidden;
  private final PlayerTabOverlay tabList = new PlayerTabOverlay();

  public boolean isHidden() {
    return hidden;
  }

  public PlayerTabOverlay getTabList() {
    return tabList;
  }
}
