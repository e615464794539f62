// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** The client holds no chunks in the stand-in; this shell only gives the shape. */
public final class LevelChunk {
  public BlockState getBlockState(BlockPos pos) { return Blocks.AIR.defaultBlockState(); }

  public int getHeight(Heightmap.Types type, int x, int z) { return 0; }
}
