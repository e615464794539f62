// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public final class PauseScreen extends Screen {
  public PauseScreen(boolean showPauseMenu) {
    super(Component.literal("Game Menu"));
  }
}
