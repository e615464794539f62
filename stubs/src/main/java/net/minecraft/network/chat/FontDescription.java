// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

public interface FontDescription {
  FontDescription DEFAULT = new Resource(Identifier.withDefaultNamespace("default"));

  record Resource(Identifier id) implements FontDescription {}
}
