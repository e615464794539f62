// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity;

public final class EntityTypes {
  /** Added by the project's engine patch. Raw: the car's class belongs to the mod, which is built on this stand-in. */
  @SuppressWarnings("rawtypes")
  public static final EntityType VALVATRA_STEAM_CAR = new EntityType<>("valvatra_steam_car", EntityDimensions.scalable(2.1F, 2.55F));

  private EntityTypes() {}
}
