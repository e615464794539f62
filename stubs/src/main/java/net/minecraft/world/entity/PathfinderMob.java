// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
  protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }
}
