// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
  private BlockState defaultState = new BlockState(this, Map.of());

  public Block(BlockBehaviour.Properties properties) { super(properties); }

  public BlockState defaultBlockState() { return defaultState; }

  protected final void registerDefaultState(BlockState state) { defaultState = state; }
}
