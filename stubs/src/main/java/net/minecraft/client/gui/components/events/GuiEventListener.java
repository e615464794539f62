// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public interface GuiEventListener {
  default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
    return false;
  }

  default boolean mouseReleased(MouseButtonEvent event) {
    return false;
  }

  default boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
    return false;
  }

  default boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
    return false;
  }

  default boolean keyPressed(KeyEvent event) {
    return false;
  }

  default boolean isMouseOver(double x, double y) {
    return false;
  }

  /**
   * A no-op default here, whereas in the game both focus methods are abstract.
   */
  default void setFocused(boolean focused) {
  }

  default boolean isFocused() {
    return false;
  }
}
