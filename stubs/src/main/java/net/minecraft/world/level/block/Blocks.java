// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
  public static final Block AIR = new Block(Properties.of().air());
  /**
   * A plain block here, while the game's water is a liquid block with a level property.
   */
  public static final Block WATER = new Block(Properties.of().liquid());
  public static final Block GRASS_BLOCK = new Block(Properties.of());
  public static final Block SHORT_GRASS = new Block(Properties.of().noCollision());
  public static final Block TALL_GRASS = new Block(Properties.of().noCollision());
  public static final Block CHERRY_LEAVES = new Block(Properties.of().noOcclusion());
  public static final Block PALE_OAK_LEAVES = new Block(Properties.of().noOcclusion());
  public static final Block OAK_PLANKS = new Block(Properties.of());
  public static final Block SPRUCE_PLANKS = new Block(Properties.of());
  public static final Block DARK_OAK_PLANKS = new Block(Properties.of());
  public static final Block GOLD_BLOCK = new Block(Properties.of());
  public static final Block IRON_BLOCK = new Block(Properties.of());
  public static final Block REDSTONE_BLOCK = new Block(Properties.of());
  public static final Block SEA_LANTERN = new Block(Properties.of());
  public static final Block DEEPSLATE_DIAMOND_ORE = new Block(Properties.of());
  public static final ColorSet<Block> WOOL = new ColorSet<>(colour -> new Block(Properties.of()));
  public static final ColorSet<Block> CONCRETE = new ColorSet<>(colour -> new Block(Properties.of()));
  public static final ColorSet<Block> DYED_TERRACOTTA = new ColorSet<>(colour -> new Block(Properties.of()));
  /**
   * The colour name is dropped, while each of the game's beds keeps its dye colour.
   */
  public static final ColorSet<Block> BED = new ColorSet<>(colour -> new BedBlock(Properties.of().noOcclusion()));

  private Blocks() {}
}
