// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** A union of boxes. */
public final class VoxelShape {
  private final List<AABB> boxes;

  VoxelShape(List<AABB> boxes) { this.boxes = boxes; }

  public boolean isEmpty() { return boxes.isEmpty(); }

  /** Highest coordinate on the axis; negative infinity when empty. */
  public double max(Direction.Axis axis) {
    double m = Double.NEGATIVE_INFINITY;
    for (AABB b : boxes) m = Math.max(m, switch (axis) { case X -> b.maxX; case Y -> b.maxY; case Z -> b.maxZ; });
    return m;
  }

  public List<AABB> toAabbs() { return boxes; }
}
