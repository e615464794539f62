// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.resources;

import java.util.Objects;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
  private final Identifier registryName, identifier;

  private ResourceKey(Identifier registryName, Identifier identifier) {
    this.registryName = registryName;
    this.identifier = identifier;
  }

  /**
   * Each call makes a new instance, unlike the game, which interns keys; compare keys with equals,
   * not ==.
   */
  public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
    return new ResourceKey<>(registry.identifier, id);
  }

  public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
    return new ResourceKey<>(Identifier.withDefaultNamespace("root"), id);
  }

  public Identifier identifier() { return identifier; }

  @Override public boolean equals(Object o) {
    return o instanceof ResourceKey<?> k && registryName.equals(k.registryName) && identifier.equals(k.identifier);
  }

  @Override public int hashCode() { return Objects.hash(registryName, identifier); }

  @Override public String toString() { return "ResourceKey[" + registryName + " / " + identifier + "]"; }
}
