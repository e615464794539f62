// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.network.chat.Component;

public final class DisconnectedScreen extends Screen {
  private final Screen parent;
  private final LinearLayout layout = new LinearLayout();

  public DisconnectedScreen(Screen parent, Component title, Component reason) {
    super(title);
    this.parent = parent;
    layout.addChild(new StringWidget(0, 0, 300, 20, title, Minecraft.getInstance().font));
    // The reason is one unwrapped line here, whereas the game wraps it over several lines to fit
    // the screen.
    layout.addChild(new StringWidget(0, 0, 300, 20, reason, Minecraft.getInstance().font));
    layout.addChild(Button.builder(Component.literal("Back to Server List"), b -> onClose()).width(200).build());
  }

  // The layout's widgets are stacked in the middle of the screen.
  @Override
  protected void init() {
    int[] y = {height / 2 - 50};
    layout.visitWidgets(widget -> {
      widget.setX((width - widget.getWidth()) / 2);
      widget.setY(y[0]);
      y[0] += widget.getHeight() + 4;
      addRenderableWidget(widget);
    });
  }

  @Override
  public void onClose() {
    minecraft.gui.setScreen(parent);
  }
}
