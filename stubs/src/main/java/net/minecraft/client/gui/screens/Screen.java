// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Keeps widgets in a click list and a draw list, both rebuilt by init and resize, and routes
 * input: clicks go to the first child that accepts them, which takes the focus, while drags,
 * releases and keys go to the focused child.
 */
public abstract class Screen implements Renderable, GuiEventListener {
  protected final Component title;
  protected Minecraft minecraft;
  protected Font font;
  public int width;
  public int height;
  private final List<GuiEventListener> children = new ArrayList<>();
  private final List<Renderable> renderables = new ArrayList<>();
  private GuiEventListener focused;
  private boolean dragging;

  protected Screen(Component title) {
    this.title = title;
  }

  // Called by the client when the screen opens.
  public final void init(Minecraft minecraft, int width, int height) {
    this.minecraft = minecraft;
    this.font = minecraft.font;
    this.width = width;
    this.height = height;
    rebuildWidgets();
  }

  protected void init() {
  }

  protected void rebuildWidgets() {
    clearWidgets();
    setFocused(null);
    init();
  }

  public void resize(int width, int height) {
    this.width = width;
    this.height = height;
    rebuildWidgets();
  }

  protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
    children.add(widget);
    renderables.add(widget);
    return widget;
  }

  protected void clearWidgets() {
    children.clear();
    renderables.clear();
  }

  public List<? extends GuiEventListener> children() {
    return children;
  }

  public Component getTitle() {
    return title;
  }

  public Font getFont() {
    return font;
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    extractBackground(graphics, mouseX, mouseY, partialTick);
    for (Renderable renderable : new ArrayList<>(renderables)) renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
  }

  public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    extractBlurredBackground(graphics);
  }

  /**
   * Empty here, while the game blurs the world behind the screen at this step.
   */
  protected void extractBlurredBackground(GuiGraphicsExtractor graphics) {
  }

  public void tick() {
  }

  public boolean isPauseScreen() {
    return true;
  }

  public boolean shouldCloseOnEsc() {
    return true;
  }

  public void onClose() {
    minecraft.gui.setScreen(null);
  }

  public void removed() {
  }

  public GuiEventListener getFocused() {
    return focused;
  }

  public void setFocused(GuiEventListener listener) {
    if (focused != null) focused.setFocused(false);
    focused = listener;
    if (listener != null) listener.setFocused(true);
  }

  protected void setInitialFocus(GuiEventListener listener) {
    setFocused(listener);
  }

  public void setDragging(boolean value) {
    dragging = value;
  }

  // The first child that takes the click gets the focus.
  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
    for (GuiEventListener child : new ArrayList<>(children)) {
      if (child.mouseClicked(event, doubleClick)) {
        setFocused(child);
        if (event.button() == 0) setDragging(true);
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean mouseReleased(MouseButtonEvent event) {
    setDragging(false);
    return focused != null && focused.mouseReleased(event);
  }

  @Override
  public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
    return dragging && focused != null && focused.mouseDragged(event, dx, dy);
  }

  @Override
  public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
    for (GuiEventListener child : new ArrayList<>(children))
      if (child.isMouseOver(x, y) && child.mouseScrolled(x, y, horizontal, vertical)) return true;
    return false;
  }

  // Escape closes the screen; other keys go to the focused child.
  @Override
  public boolean keyPressed(KeyEvent event) {
    // Unlike the game's screen, Tab and arrow keys do not move the focus here.
    if (event.key() == 256 && shouldCloseOnEsc()) {
      onClose();
      return true;
    }
    return focused != null && focused.keyPressed(event);
  }
}
