// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft;

public enum ChatFormatting {
  GOLD(0xFFAA00), GRAY(0xAAAAAA), GREEN(0x55FF55), LIGHT_PURPLE(0xFF55FF), RED(0xFF5555);

  private final int color;

  ChatFormatting(int color) {
    this.color = color;
  }

  public Integer getColor() {
    return color;
  }
}
