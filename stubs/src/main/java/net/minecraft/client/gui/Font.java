// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.font.glyphs.EffectGlyph;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

// Fixed advance: every code point is 6 pixels wide.
public final class Font {
  private static final int ADVANCE = 6;
  public final int lineHeight = 9;
  private final Provider provider;

  public Font(Provider provider) {
    this.provider = provider;
  }

  public int width(String text) {
    return text.codePointCount(0, text.length()) * ADVANCE;
  }

  public int width(Component text) {
    return width(text.getString());
  }

  public int width(FormattedCharSequence text) {
    return width(plain(text));
  }

  public String plainSubstrByWidth(String text, int width) {
    int count = Math.max(0, width / ADVANCE);
    return count >= text.codePointCount(0, text.length()) ? text : text.substring(0, text.offsetByCodePoints(0, count));
  }

  // Wraps at spaces, or mid-word when a word is wider than the line; a newline always breaks.
  public List<FormattedCharSequence> split(Component text, int width) {
    int max = Math.max(1, width / ADVANCE);
    // Every line takes the root component's style, so styled sibling parts lose their own style,
    // whereas the game keeps each part's style across the split lines.
    Style style = text.getStyle();
    List<FormattedCharSequence> lines = new ArrayList<>();
    for (String rest : text.getString().split("\n", -1)) {
      while (rest.codePointCount(0, rest.length()) > max) {
        int cut = rest.offsetByCodePoints(0, max);
        int space = rest.lastIndexOf(' ', cut);
        lines.add(FormattedCharSequence.forward(rest.substring(0, space > 0 ? space : cut), style));
        rest = rest.substring(space > 0 ? space + 1 : cut);
      }
      lines.add(FormattedCharSequence.forward(rest, style));
    }
    return lines;
  }

  static String plain(FormattedCharSequence text) {
    StringBuilder out = new StringBuilder();
    text.accept((index, style, codePoint) -> {
      out.appendCodePoint(codePoint);
      return true;
    });
    return out.toString();
  }

  public interface Provider {
    GlyphSource glyphs(FontDescription description);

    EffectGlyph effect();
  }
}
