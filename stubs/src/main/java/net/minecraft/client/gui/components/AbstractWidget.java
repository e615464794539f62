// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
  public boolean active = true;
  public boolean visible = true;
  private int x;
  private int y;
  private int width;
  private int height;
  private Component message;
  private Tooltip tooltip;
  private boolean focused;
  private boolean hovered;

  protected AbstractWidget(int x, int y, int width, int height, Component message) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.message = message;
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    if (!visible) return;
    hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
    // The tooltip shows at once and only on hover, whereas the game can delay it and also shows it
    // for a keyboard-focused widget.
    if (hovered && tooltip != null) graphics.setTooltipForNextFrame(tooltip.message, mouseX, mouseY);
  }

  protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

  // A left click on an active, visible widget under the pointer.
  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
    if (!active || !visible || event.button() != 0 || !isMouseOver(event.x(), event.y())) return false;
    onClick(event, doubleClick);
    return true;
  }

  public void onClick(MouseButtonEvent event, boolean doubleClick) {
  }

  @Override
  public boolean isMouseOver(double mouseX, double mouseY) {
    return active && visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
  }

  public boolean isHoveredOrFocused() {
    return hovered || focused;
  }

  @Override
  public boolean isFocused() {
    return focused;
  }

  @Override
  public void setFocused(boolean value) {
    focused = value;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public void setX(int value) {
    x = value;
  }

  public void setY(int value) {
    y = value;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public void setWidth(int value) {
    width = value;
  }

  public void setHeight(int value) {
    height = value;
  }

  public Component getMessage() {
    return message;
  }

  public void setMessage(Component value) {
    message = value;
  }

  public void setTooltip(Tooltip value) {
    tooltip = value;
  }

  protected MutableComponent createNarrationMessage() {
    // Gives a copy of the bare message, whereas the game wraps it in the translated button
    // narration.
    return message.copy();
  }

  public void updateWidgetNarration(NarrationElementOutput output) {
    output.add(NarratedElementType.TITLE, createNarrationMessage());
  }
}
