// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
  interface Texture extends ClientAsset {
    Identifier texturePath();
  }

  record ResourceTexture(Identifier id, Identifier texturePath) implements Texture {}
}
