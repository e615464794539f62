// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public final class Vex extends PathfinderMob {
  public Vex(EntityType<? extends Vex> type, Level level) { super(type, level); }
}
