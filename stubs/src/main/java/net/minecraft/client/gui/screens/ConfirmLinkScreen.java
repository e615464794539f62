// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui.screens;

import java.net.URI;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ConfirmLinkScreen extends Screen {
  private final Screen parent;

  /**
   * Has no buttons, unlike the game's open, copy and cancel buttons.
   */
  private ConfirmLinkScreen(Screen parent, URI uri) {
    super(Component.literal(uri.toString()));
    this.parent = parent;
  }

  public static void confirmLinkNow(Screen parent, URI uri) {
    Minecraft.getInstance().gui.setScreen(new ConfirmLinkScreen(parent, uri));
  }

  @Override
  public void onClose() {
    minecraft.gui.setScreen(parent);
  }
}
