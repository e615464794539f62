// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level.storage;

public interface ValueOutput {
  void putInt(String key, int value);

  void putString(String key, String value);

  void putDouble(String key, double value);

  <T> TypedOutputList<T> list(String key);

  interface TypedOutputList<T> {
    void add(T value);
  }
}
