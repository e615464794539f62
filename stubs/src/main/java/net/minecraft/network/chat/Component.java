// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.objects.ObjectInfo;

public interface Component {
  /** This text followed by its siblings' text, without styles. */
  String getString();

  Style getStyle();

  List<Component> getSiblings();

  MutableComponent copy();

  /** One literal per non-empty text piece, each carrying its effective style. */
  List<Component> toFlatList();

  static MutableComponent literal(String text) { return new MutableComponent(text, null, Style.EMPTY); }

  static MutableComponent empty() { return literal(""); }

  /** An inline object (a player's head, ...); its text is the fallback's. */
  static MutableComponent object(ObjectInfo info, Component fallback) {
    return new MutableComponent(fallback.getString(), info, Style.EMPTY);
  }
}
