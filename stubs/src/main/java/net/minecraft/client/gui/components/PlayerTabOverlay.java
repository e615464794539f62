// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

public final class PlayerTabOverlay {
  public Component getNameForDisplay(PlayerInfo info) {
    // The game uses the tab display name or team-styled name.
    return Component.literal(info.getProfile().name());
  }
}
