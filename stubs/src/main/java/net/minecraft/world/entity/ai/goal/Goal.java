// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {}
