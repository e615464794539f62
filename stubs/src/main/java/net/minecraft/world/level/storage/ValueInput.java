// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level.storage;

public interface ValueInput {
  int getIntOr(String key, int fallback);

  String getStringOr(String key, String fallback);

  double getDoubleOr(String key, double fallback);

  <T> TypedInputList<T> listOrEmpty(String key);

  interface TypedInputList<T> extends Iterable<T> {}
}
