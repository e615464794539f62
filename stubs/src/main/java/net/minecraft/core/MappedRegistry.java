// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Registry kept in memory; a default id, when given, answers for unknown values. */
public final class MappedRegistry<T> implements Registry<T> {
  private final Map<Identifier, T> byId = new HashMap<>();
  private final Map<T, Identifier> byValue = new IdentityHashMap<>();
  private final Identifier defaultId;

  public MappedRegistry(Identifier defaultId) { this.defaultId = defaultId; }

  /**
   * Never frozen here; the engine refuses entries after freezing.
   */
  void put(Identifier id, T value) {
    if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry");
    byId.put(id, value);
    byValue.put(value, id);
  }

  @Override public Identifier getKey(T value) { return byValue.getOrDefault(value, defaultId); }

  @Override public T getValue(Identifier id) { return byId.getOrDefault(id, defaultId == null ? null : byId.get(defaultId)); }
}
