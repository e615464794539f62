// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level.block.state.properties;

public final class EnumProperty<T extends Enum<T>> extends Property<T> {
  private EnumProperty(String name) { super(name); }

  public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type) { return new EnumProperty<>(name); }
}
