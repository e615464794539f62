// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

public final class Gui {
  public final Hud hud = new Hud();
  // Scaled window size given to the screens that open.
  public int width = 640;
  public int height = 360;
  private final Minecraft minecraft;
  private Screen screen;

  public Gui(Minecraft minecraft) {
    this.minecraft = minecraft;
  }

  public Screen screen() {
    return screen;
  }

  public Overlay overlay() {
    // Always null, unlike the game during a loading overlay.
    return null;
  }

  public void setScreen(Screen next) {
    if (screen != null) screen.removed();
    screen = next;
    if (next != null) next.init(minecraft, width, height);
  }
}
