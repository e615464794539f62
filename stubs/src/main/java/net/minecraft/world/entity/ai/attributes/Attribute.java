// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity.ai.attributes;

public final class Attribute {
  private final String name;

  public Attribute(String name) { this.name = name; }

  @Override public String toString() { return name; }
}
