// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public record ToolMaterial(TagKey<Block> incorrectBlocksForDrops, int durability, float speed, float attackDamageBonus,
    int enchantmentValue, TagKey<Item> repairItems) {
  public static final ToolMaterial DIAMOND = new ToolMaterial(
      TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("incorrect_for_diamond_tool")), 1561, 8.0F, 3.0F, 10,
      TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("diamond_tool_materials")));
}
