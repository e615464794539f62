// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/**
 * Throws for non-Vec3 positions, unlike the engine.
 */
public class BlockPos extends Vec3i {
  public BlockPos(int x, int y, int z) { super(x, y, z); }

  /** The block that contains the point. */
  public static BlockPos containing(Position position) {
    Vec3 p = (Vec3) position;
    return new BlockPos((int) Math.floor(p.x), (int) Math.floor(p.y), (int) Math.floor(p.z));
  }

  public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }

  public BlockPos above() { return above(1); }

  public BlockPos above(int n) { return offset(0, n, 0); }

  public BlockPos below() { return offset(0, -1, 0); }

  public BlockPos relative(Direction d) { return offset(d.getStepX(), d.getStepY(), d.getStepZ()); }
}
