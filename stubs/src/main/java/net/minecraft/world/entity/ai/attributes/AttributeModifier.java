// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

public record AttributeModifier(Identifier id, double amount, AttributeModifier.Operation operation) {
  public enum Operation { ADD_VALUE }
}
