// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
  void add(NarratedElementType type, Component text);
}
