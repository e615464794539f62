// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
  boolean accept(int index, Style style, int codePoint);
}
