// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
  Identifier getKey(T value);

  T getValue(Identifier id);

  /** Stores the value under the key and returns it. */
  static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
    ((MappedRegistry<V>) registry).put(key.identifier(), value);
    return value;
  }
}
