// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.core;

/** A point in the world (Vec3 implements it). */
public interface Position {}
