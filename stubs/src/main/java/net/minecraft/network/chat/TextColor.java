// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.network.chat;

public final class TextColor {
  private final int value;

  private TextColor(int value) { this.value = value & 0xFFFFFF; }

  public static TextColor fromRgb(int rgb) { return new TextColor(rgb); }

  public int getValue() { return value; }

  /**
   * Equal by value alone here; the engine also compares the colour's legacy name.
   */
  @Override public boolean equals(Object o) { return o instanceof TextColor c && c.value == value; }

  @Override public int hashCode() { return value; }

  @Override public String toString() { return String.format("#%06X", value); }
}
