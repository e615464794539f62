// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

/** The engine's default biome tints. */
public final class BiomeColors {
  private BiomeColors() {}

  /**
   * Fixed here; engine blends biomes.
   */
  public static int getAverageGrassColor(BlockAndTintGetter level, BlockPos pos) { return 0x91BD59; }

  public static int getAverageFoliageColor(BlockAndTintGetter level, BlockPos pos) { return 0x48B518; }

  public static int getAverageWaterColor(BlockAndTintGetter level, BlockPos pos) { return 0x3F76E4; }
}
