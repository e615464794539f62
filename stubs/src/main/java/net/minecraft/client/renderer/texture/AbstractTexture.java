// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
  @Override public void close() {}
}
