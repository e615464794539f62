// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity.ai.goal;

/** Mob AI is not simulated by the stand-in. */
public final class GoalSelector {
  public void addGoal(int priority, Goal goal) {}
}
