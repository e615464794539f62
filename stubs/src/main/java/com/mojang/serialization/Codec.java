// Stand-in for the game engine's API: only the members this project uses.
package com.mojang.serialization;

public interface Codec<A> {
  <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
