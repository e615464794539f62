// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.RegistryOps;

public interface RegistryAccess {
  RegistryAccess EMPTY = new RegistryAccess() {};

  default <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) {
    return new RegistryOps<>(ops);
  }
}
