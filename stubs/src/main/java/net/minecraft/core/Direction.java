// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.core;

public enum Direction {
  DOWN(0, -1, 0, Axis.Y), UP(0, 1, 0, Axis.Y), NORTH(0, 0, -1, Axis.Z), SOUTH(0, 0, 1, Axis.Z),
  WEST(-1, 0, 0, Axis.X), EAST(1, 0, 0, Axis.X);

  private static final Direction[] HORIZONTAL = {SOUTH, WEST, NORTH, EAST};
  private final int stepX, stepY, stepZ;
  private final Axis axis;

  Direction(int stepX, int stepY, int stepZ, Axis axis) {
    this.stepX = stepX;
    this.stepY = stepY;
    this.stepZ = stepZ;
    this.axis = axis;
  }

  /** Horizontal facing of a yaw in degrees: 0 south, 90 west, 180 north, 270 east. */
  public static Direction fromYRot(double yRot) {
    return HORIZONTAL[(int) Math.floor(yRot / 90.0 + 0.5) & 3];
  }

  public Direction getOpposite() { return values()[ordinal() ^ 1]; }

  public Axis getAxis() { return axis; }

  public int getStepX() { return stepX; }

  public int getStepY() { return stepY; }

  public int getStepZ() { return stepZ; }

  public enum Axis { X, Y, Z }
}
