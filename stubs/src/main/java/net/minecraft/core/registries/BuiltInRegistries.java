// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
  /** Unknown items and blocks answer as air, as in the engine. */
  public static final Registry<Item> ITEM = new MappedRegistry<>(Identifier.withDefaultNamespace("air"));
  public static final Registry<Block> BLOCK = new MappedRegistry<>(Identifier.withDefaultNamespace("air"));
  public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>(null);

  private BuiltInRegistries() {}
}
