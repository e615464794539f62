// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public final class DamageSource {
  private final Entity directEntity, causingEntity;

  public DamageSource(Entity directEntity, Entity causingEntity) {
    this.directEntity = directEntity;
    this.causingEntity = causingEntity;
  }

  public Entity getDirectEntity() { return directEntity; }

  public Entity getEntity() { return causingEntity; }
}
