// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

// Opens the connecting screen, with its Cancel button; no connection is made.
public final class ConnectScreen extends Screen {
  private final Screen parent;

  private ConnectScreen(Screen parent) {
    super(Component.literal("Connecting to the server..."));
    this.parent = parent;
  }

  public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
      boolean quickPlay, TransferState transfer) {
    minecraft.gui.setScreen(new ConnectScreen(parent));
  }

  @Override
  protected void init() {
    addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose()).bounds(width / 2 - 100, height / 2, 200, 20).build());
  }

  @Override
  public void onClose() {
    minecraft.gui.setScreen(parent);
  }
}
