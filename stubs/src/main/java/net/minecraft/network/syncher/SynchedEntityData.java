// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

/** An entity's synchronised values; a change is reported to the entity. */
public final class SynchedEntityData {
  private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
  private final Entity entity;
  private final Map<Integer, Object> values;

  private SynchedEntityData(Entity entity, Map<Integer, Object> values) {
    this.entity = entity;
    this.values = values;
  }

  /** Ids follow on from those of the superclasses. */
  public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
    Integer id = NEXT_ID.get(owner);
    for (Class<?> c = owner.getSuperclass(); id == null && c != null; c = c.getSuperclass()) id = NEXT_ID.get(c);
    if (id == null) id = 0;
    // No upper bound is checked here; the engine rejects ids above 254 with
    // IllegalArgumentException.
    NEXT_ID.put(owner, id + 1);
    return new EntityDataAccessor<>(id, serializer);
  }

  @SuppressWarnings("unchecked")
  public <T> T get(EntityDataAccessor<T> key) {
    if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown data id " + key.id());
    return (T) values.get(key.id());
  }

  public <T> void set(EntityDataAccessor<T> key, T value) {
    if (Objects.equals(get(key), value)) return;
    values.put(key.id(), value);
    entity.onSyncedDataUpdated(key);
  }

  public static final class Builder {
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public Builder(Entity entity) { this.entity = entity; }

    public <T> Builder define(EntityDataAccessor<T> key, T value) {
      if (values.putIfAbsent(key.id(), value) != null) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
      return this;
    }

    public SynchedEntityData build() { return new SynchedEntityData(entity, values); }
  }
}
