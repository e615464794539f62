// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Bookkeeping of the registered textures. */
public class TextureManager {
  private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

  public void register(Identifier id, AbstractTexture texture) {
    AbstractTexture old = textures.put(id, texture);
    if (old != null && old != texture) old.close();
  }

  public void release(Identifier id) {
    AbstractTexture old = textures.remove(id);
    if (old != null) old.close();
  }

  /**
   * Unregistered gives null; engine loads it.
   */
  public AbstractTexture getTexture(Identifier id) { return textures.get(id); }
}
