// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
  public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {};
  public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {};

  private EntityDataSerializers() {}
}
