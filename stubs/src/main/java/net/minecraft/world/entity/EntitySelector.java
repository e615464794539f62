// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public final class EntitySelector {
  public static final Predicate<Entity> NO_SPECTATORS = entity -> !entity.isSpectator();
  public static final Predicate<Entity> CAN_BE_COLLIDED_WITH = NO_SPECTATORS.and(entity -> entity.canBeCollidedWith(null));

  private EntitySelector() {}
}
