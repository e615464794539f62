// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

/** Serialisation context bound to the registries. */
public final class RegistryOps<T> implements DynamicOps<T> {
  /**
   * Drops the delegate; the game's class forwards to it.
   */
  public RegistryOps(DynamicOps<T> delegate) {}
}
