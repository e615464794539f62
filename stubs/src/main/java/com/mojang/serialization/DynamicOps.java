// Stand-in for the game engine's API: only the members this project uses.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
