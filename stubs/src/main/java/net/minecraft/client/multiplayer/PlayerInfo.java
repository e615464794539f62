// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

/** A player in the tab list. */
public class PlayerInfo {
  private final GameProfile profile;
  private final int tabListOrder;

  public PlayerInfo(GameProfile profile, int tabListOrder) {
    this.profile = profile;
    this.tabListOrder = tabListOrder;
  }

  public GameProfile getProfile() { return profile; }

  public int getTabListOrder() { return tabListOrder; }
}
