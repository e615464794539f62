// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level.block;

public abstract class AbstractBedBlock extends Block {
  protected AbstractBedBlock(Properties properties) { super(properties); }
}
