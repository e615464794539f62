// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public final class FloatGoal extends Goal {
  public FloatGoal(Mob mob) {}
}
