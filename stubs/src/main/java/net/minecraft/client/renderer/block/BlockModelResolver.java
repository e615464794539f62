// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelResolver {
  public void update(BlockModelRenderState state, BlockState block, BlockDisplayContext context) {}
}
