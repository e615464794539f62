// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
  public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    return new TagKey<>(registry, location);
  }
}
