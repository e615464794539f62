// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

/** Text style; unset fields (null) take the parent's value. */
public final class Style {
  public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null);
  private final TextColor color;
  private final Integer shadowColor;
  private final Boolean italic, underlined;
  private final ClickEvent clickEvent;
  private final HoverEvent hoverEvent;
  private final String insertion;
  private final FontDescription font;

  private Style(TextColor color, Integer shadowColor, Boolean italic, Boolean underlined, ClickEvent clickEvent,
      HoverEvent hoverEvent, String insertion, FontDescription font) {
    this.color = color;
    this.shadowColor = shadowColor;
    this.italic = italic;
    this.underlined = underlined;
    this.clickEvent = clickEvent;
    this.hoverEvent = hoverEvent;
    this.insertion = insertion;
    this.font = font;
  }

  public TextColor getColor() { return color; }

  public ClickEvent getClickEvent() { return clickEvent; }

  public HoverEvent getHoverEvent() { return hoverEvent; }

  /** Text put into the chat box on shift-click; servers also use it to carry data. */
  public String getInsertion() { return insertion; }

  public FontDescription getFont() { return font == null ? FontDescription.DEFAULT : font; }

  public Style withColor(TextColor c) { return new Style(c, shadowColor, italic, underlined, clickEvent, hoverEvent, insertion, font); }

  public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }

  public Style withColor(ChatFormatting formatting) {
    Integer rgb = formatting == null ? null : formatting.getColor();
    return withColor(rgb == null ? null : TextColor.fromRgb(rgb));
  }

  public Style withoutShadow() { return new Style(color, 0, italic, underlined, clickEvent, hoverEvent, insertion, font); }

  public Style withItalic(Boolean b) { return new Style(color, shadowColor, b, underlined, clickEvent, hoverEvent, insertion, font); }

  public Style withUnderlined(Boolean b) { return new Style(color, shadowColor, italic, b, clickEvent, hoverEvent, insertion, font); }

  public Style withClickEvent(ClickEvent e) { return new Style(color, shadowColor, italic, underlined, e, hoverEvent, insertion, font); }

  public Style withHoverEvent(HoverEvent e) { return new Style(color, shadowColor, italic, underlined, clickEvent, e, insertion, font); }

  public Style withInsertion(String s) { return new Style(color, shadowColor, italic, underlined, clickEvent, hoverEvent, s, font); }

  public Style withFont(FontDescription f) { return new Style(color, shadowColor, italic, underlined, clickEvent, hoverEvent, insertion, f); }

  /** This style over the parent: each unset field takes the parent's value. */
  public Style applyTo(Style parent) {
    return new Style(color != null ? color : parent.color, shadowColor != null ? shadowColor : parent.shadowColor,
        italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
        clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent,
        insertion != null ? insertion : parent.insertion, font != null ? font : parent.font);
  }

  /** A colour formatting sets the colour. */
  public Style applyFormat(ChatFormatting formatting) {
    return formatting.getColor() != null ? withColor(formatting) : this;
  }

  @Override public boolean equals(Object o) {
    return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(shadowColor, s.shadowColor)
        && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
        && Objects.equals(clickEvent, s.clickEvent) && Objects.equals(hoverEvent, s.hoverEvent)
        && Objects.equals(insertion, s.insertion) && Objects.equals(font, s.font);
  }

  @Override public int hashCode() { return Objects.hash(color, shadowColor, italic, underlined, clickEvent, hoverEvent, insertion, font); }
}
