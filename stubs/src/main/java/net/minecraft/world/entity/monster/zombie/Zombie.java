// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Zombie extends PathfinderMob {
  public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

  protected void skipDropExperience() {}

  protected boolean isSunSensitive() { return true; }

  protected boolean convertsInWater() { return true; }
}
