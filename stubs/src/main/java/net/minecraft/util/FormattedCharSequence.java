// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Styled code points handed one by one to a sink, which may stop the walk. */
@FunctionalInterface
public interface FormattedCharSequence {
  FormattedCharSequence EMPTY = sink -> true;

  boolean accept(FormattedCharSink sink);

  static FormattedCharSequence forward(String text, Style style) {
    return sink -> {
      // A lone surrogate reaches the sink unchanged; the game sends U+FFFD.
      for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i)))
        if (!sink.accept(i, style, text.codePointAt(i))) return false;
      return true;
    };
  }
}
