// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
  private static final VoxelShape EMPTY = new VoxelShape(List.of());

  private Shapes() {}

  /**
   * The game returns the empty shape for a box under 1.0E-7 thick; this stub keeps it.
   */
  public static VoxelShape create(AABB box) { return new VoxelShape(List.of(box)); }

  public static VoxelShape empty() { return EMPTY; }
}
