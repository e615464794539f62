// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level.material;

/** Map colours are not modelled: every block reads as NONE. */
public final class MapColor {
  public static final MapColor NONE = new MapColor(0);
  public final int col;

  private MapColor(int col) { this.col = col; }
}
