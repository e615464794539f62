// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.core.particles;

public final class DustParticleOptions implements ParticleOptions {
  /**
   * No colour or scale here, unlike the engine's red REDSTONE at scale 1.
   */
  public static final DustParticleOptions REDSTONE = new DustParticleOptions();

  private DustParticleOptions() {}
}
