// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public final class MeleeAttackGoal extends Goal {
  public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followWithoutSight) {}
}
