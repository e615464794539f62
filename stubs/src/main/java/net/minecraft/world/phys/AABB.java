// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public final class AABB {
  public final double minX, minY, minZ, maxX, maxY, maxZ;

  public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
    minX = Math.min(x1, x2);
    minY = Math.min(y1, y2);
    minZ = Math.min(z1, z2);
    maxX = Math.max(x1, x2);
    maxY = Math.max(y1, y2);
    maxZ = Math.max(z1, z2);
  }

  /** The unit cube of the block. */
  public AABB(BlockPos p) { this(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + 1); }

  public double getXsize() { return maxX - minX; }

  public double getYsize() { return maxY - minY; }

  public double getZsize() { return maxZ - minZ; }

  /** Mean edge length. */
  public double getSize() { return (getXsize() + getYsize() + getZsize()) / 3.0; }

  public AABB inflate(double d) { return new AABB(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d); }

  public boolean intersects(AABB o) {
    return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
  }

  /** Smallest box holding both. */
  public AABB minmax(AABB o) {
    return new AABB(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
        Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
  }

  public AABB move(Vec3 v) { return move(v.x, v.y, v.z); }

  public AABB move(double dx, double dy, double dz) {
    return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
  }

  @Override public boolean equals(Object o) {
    // Compares with ==, so 0.0 equals -0.0 and NaN never matches, unlike the game's
    // Double.compare.
    return o instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ
        && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
  }

  @Override public int hashCode() { return java.util.Arrays.hashCode(new double[] {minX, minY, minZ, maxX, maxY, maxZ}); }

  @Override public String toString() { return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
