// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class StringWidget extends AbstractWidget {
  private final Font font;

  public StringWidget(int x, int y, int width, int height, Component message, Font font) {
    super(x, y, width, height, message);
    this.font = font;
    active = false;
  }

  @Override
  protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    // Text wider than the widget is drawn whole, whereas the game shortens it.
    graphics.text(font, getMessage(), getX() + (getWidth() - font.width(getMessage())) / 2, getY() + (getHeight() - 9) / 2, -1, true);
  }
}
