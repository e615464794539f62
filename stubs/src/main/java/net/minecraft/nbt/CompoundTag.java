// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named values: numbers (booleans as bytes), strings and nested tags. */
public final class CompoundTag {
  private final Map<String, Object> tags = new LinkedHashMap<>();

  public void putString(String key, String value) { tags.put(key, value); }

  public void putInt(String key, int value) { tags.put(key, value); }

  public void putBoolean(String key, boolean value) { tags.put(key, (byte) (value ? 1 : 0)); }

  public void put(String key, CompoundTag value) { tags.put(key, value); }

  public boolean contains(String key) { return tags.containsKey(key); }

  public void remove(String key) { tags.remove(key); }

  public int getIntOr(String key, int fallback) { return tags.get(key) instanceof Number n ? n.intValue() : fallback; }

  public String getStringOr(String key, String fallback) { return tags.get(key) instanceof String s ? s : fallback; }

  public CompoundTag getCompoundOrEmpty(String key) { return tags.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }

  /** Deep copy. */
  public CompoundTag copy() {
    CompoundTag copy = new CompoundTag();
    tags.forEach((k, v) -> copy.tags.put(k, v instanceof CompoundTag t ? t.copy() : v));
    return copy;
  }

  @Override public boolean equals(Object o) { return o instanceof CompoundTag t && tags.equals(t.tags); }

  @Override public int hashCode() { return tags.hashCode(); }

  /**
   * Prints Java's map form, such as {id=stone, count=3}, not the engine's SNBT text with colons
   * and quoted strings.
   */
  @Override public String toString() { return tags.toString(); }
}
