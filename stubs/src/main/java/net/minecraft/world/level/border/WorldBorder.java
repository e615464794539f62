// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square centred on 0, 0. */
public final class WorldBorder {
  private double size = 5.9999968E7;

  public void setSize(double size) { this.size = size; }

  public boolean isWithinBounds(BlockPos pos) {
    double half = size / 2;
    return pos.getX() >= -half && pos.getX() < half && pos.getZ() >= -half && pos.getZ() < half;
  }
}
