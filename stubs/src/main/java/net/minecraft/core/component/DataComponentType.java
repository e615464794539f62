// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.core.component;

/** Key of an item data component; compared by identity. */
public interface DataComponentType<T> {}
