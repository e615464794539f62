// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity;

import net.minecraft.world.entity.monster.Vex;

public final class EntityType<T extends Entity> {
  public static final EntityType<Vex> VEX = new EntityType<>("minecraft:vex", EntityDimensions.scalable(0.4F, 0.8F));
  private final String name;
  private final EntityDimensions dimensions;

  public EntityType(String name, EntityDimensions dimensions) {
    this.name = name;
    this.dimensions = dimensions;
  }

  public EntityDimensions getDimensions() { return dimensions; }

  @Override public String toString() { return name; }
}
