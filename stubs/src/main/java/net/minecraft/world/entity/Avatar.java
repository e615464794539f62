// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Avatar extends LivingEntity {
  protected Avatar(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }
}
