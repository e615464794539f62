// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.renderer.block.model;

public final class BlockDisplayContext {
  private BlockDisplayContext() {}

  public static BlockDisplayContext create() { return new BlockDisplayContext(); }
}
