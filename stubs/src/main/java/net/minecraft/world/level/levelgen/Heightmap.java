// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
  private Heightmap() {}

  public enum Types { WORLD_SURFACE }
}
