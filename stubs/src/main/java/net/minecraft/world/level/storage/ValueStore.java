// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Saved values kept in memory: what is written as output reads back as input. */
public final class ValueStore implements ValueInput, ValueOutput {
  private final Map<String, Object> values = new HashMap<>();

  @Override public void putInt(String key, int value) { values.put(key, value); }

  @Override public void putString(String key, String value) { values.put(key, value); }

  @Override public void putDouble(String key, double value) { values.put(key, value); }

  @Override public <T> TypedOutputList<T> list(String key) {
    List<T> list = new ArrayList<>();
    values.put(key, list);
    return list::add;
  }

  @Override public int getIntOr(String key, int fallback) { return values.get(key) instanceof Integer i ? i : fallback; }

  @Override public String getStringOr(String key, String fallback) { return values.get(key) instanceof String s ? s : fallback; }

  @Override public double getDoubleOr(String key, double fallback) { return values.get(key) instanceof Double d ? d : fallback; }

  @SuppressWarnings("unchecked")
  @Override public <T> TypedInputList<T> listOrEmpty(String key) {
    List<T> list = values.get(key) instanceof List<?> l ? (List<T>) l : List.of();
    return list::iterator;
  }
}
