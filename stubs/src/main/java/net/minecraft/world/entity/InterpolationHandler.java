// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity;

/** Smooths positions received from the server; the stand-in sets positions directly, so nothing is pending. */
public class InterpolationHandler {
  public void interpolate() {}
}
