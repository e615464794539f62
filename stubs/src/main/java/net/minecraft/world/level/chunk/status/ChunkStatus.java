// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
  public static final ChunkStatus FULL = new ChunkStatus();

  private ChunkStatus() {}
}
