// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) implements InputWithModifiers {
  public int button() {
    return buttonInfo.button();
  }

  @Override
  public int modifiers() {
    return buttonInfo.modifiers();
  }
}
