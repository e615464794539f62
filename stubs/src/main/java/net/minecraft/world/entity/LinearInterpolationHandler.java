// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity;

public final class LinearInterpolationHandler extends InterpolationHandler {
  private LinearInterpolationHandler() {}

  public static LinearInterpolationHandler create(Entity entity, int steps) { return new LinearInterpolationHandler(); }
}
