// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.objects.ObjectInfo;

public class MutableComponent implements Component {
  private final String text;
  private final ObjectInfo object; // null for plain text
  private final List<Component> siblings = new ArrayList<>();
  private Style style;

  MutableComponent(String text, ObjectInfo object, Style style) {
    this.text = text;
    this.object = object;
    this.style = style;
  }

  @Override public String getString() {
    StringBuilder out = new StringBuilder(text);
    for (Component c : siblings) out.append(c.getString());
    return out.toString();
  }

  @Override public Style getStyle() { return style; }

  @Override public List<Component> getSiblings() { return siblings; }

  @Override public MutableComponent copy() {
    MutableComponent copy = new MutableComponent(text, object, style);
    copy.siblings.addAll(siblings);
    return copy;
  }

  @Override public List<Component> toFlatList() {
    List<Component> out = new ArrayList<>();
    flatten(this, Style.EMPTY, out);
    return out;
  }

  private static void flatten(Component c, Style parent, List<Component> out) {
    Style s = c.getStyle().applyTo(parent);
    if (c instanceof MutableComponent m && !m.text.isEmpty()) out.add(Component.literal(m.text).setStyle(s));
    for (Component sibling : c.getSiblings()) flatten(sibling, s, out);
  }

  public MutableComponent setStyle(Style style) {
    this.style = style;
    return this;
  }

  public MutableComponent append(Component sibling) {
    siblings.add(sibling);
    return this;
  }

  public MutableComponent append(String text) { return append(Component.literal(text)); }

  /** The given style over this one. */
  public MutableComponent withStyle(Style s) { return setStyle(s.applyTo(style)); }

  public MutableComponent withStyle(UnaryOperator<Style> change) { return setStyle(change.apply(style)); }

  /**
   * Returns Component, where the engine returns MutableComponent. Only colour formats take effect,
   * since Style.applyFormat here ignores the others.
   */
  public Component withStyle(ChatFormatting formatting) { return setStyle(style.applyFormat(formatting)); }

  @Override public boolean equals(Object o) {
    return o instanceof MutableComponent m && text.equals(m.text) && Objects.equals(object, m.object)
        && style.equals(m.style) && siblings.equals(m.siblings);
  }

  @Override public int hashCode() { return Objects.hash(text, object, style, siblings); }

  @Override public String toString() { return "literal{" + text + "}" + (siblings.isEmpty() ? "" : siblings); }
}
