// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity.ai.navigation;

/** Paths are not simulated by the stand-in. */
public final class PathNavigation {
  public void stop() {}
}
