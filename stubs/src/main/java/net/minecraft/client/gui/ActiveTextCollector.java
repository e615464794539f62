// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public interface ActiveTextCollector {
  void accept(Component text);
}
