// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** Holds no chunks. */
public class ClientChunkCache {
  public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) { return null; }
}
