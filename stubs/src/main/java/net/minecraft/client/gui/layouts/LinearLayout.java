// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.gui.components.AbstractWidget;

public final class LinearLayout {
  private final List<Object> children = new ArrayList<>();

  public <T> T addChild(T child) {
    children.add(child);
    return child;
  }

  public void visitWidgets(Consumer<AbstractWidget> visitor) {
    // Nested layouts' widgets are skipped, unlike the game.
    for (Object child : children) if (child instanceof AbstractWidget widget) visitor.accept(widget);
  }
}
