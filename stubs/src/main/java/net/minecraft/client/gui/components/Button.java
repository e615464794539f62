// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractWidget {
  public static final CreateNarration DEFAULT_NARRATION = Supplier::get;
  private final OnPress onPress;

  /**
   * The narration argument is dropped, so narration gives the bare message rather than passing
   * through the given CreateNarration as in the game.
   */
  protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
    super(x, y, width, height, message);
    this.onPress = onPress;
  }

  public static Builder builder(Component message, OnPress onPress) {
    return new Builder(message, onPress);
  }

  public void onPress(InputWithModifiers input) {
    onPress.onPress(this);
  }

  @Override
  public void onClick(MouseButtonEvent event, boolean doubleClick) {
    onPress(event);
  }

  // Enter, keypad Enter or Space press a focused, active button.
  @Override
  public boolean keyPressed(KeyEvent event) {
    if (!active || !visible || event.key() != 257 && event.key() != 335 && event.key() != 32) return false;
    onPress(event);
    return true;
  }

  @Override
  protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    extractContents(graphics, mouseX, mouseY, partialTick);
  }

  protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    extractDefaultSprite(graphics);
    extractDefaultLabel(graphics.textRendererForWidget(this, GuiGraphicsExtractor.HoveredTextEffects.NONE));
  }

  /**
   * Draws nothing here, whereas the game draws the button background sprite, which differs for
   * inactive and hovered or focused buttons.
   */
  protected void extractDefaultSprite(GuiGraphicsExtractor graphics) {
  }

  protected void extractDefaultLabel(ActiveTextCollector output) {
    output.accept(getMessage());
  }

  public interface OnPress {
    void onPress(Button button);
  }

  public interface CreateNarration {
    MutableComponent createNarrationMessage(Supplier<MutableComponent> message);
  }

  public static final class Builder {
    private final Component message;
    private final OnPress onPress;
    private int x;
    private int y;
    private int width = 150;
    private int height = 20;

    private Builder(Component message, OnPress onPress) {
      this.message = message;
      this.onPress = onPress;
    }

    public Builder bounds(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      return this;
    }

    public Builder width(int value) {
      width = value;
      return this;
    }

    public Button build() {
      return new Button(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }
  }
}
