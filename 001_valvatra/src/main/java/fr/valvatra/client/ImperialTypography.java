/*
 * Provides a font wrapper that renders the default font description with the serif body font, plus
 * helpers that build body and title components and a title shortened to a given width. font builds
 * the wrapper by reading the base font's private provider through reflection and caches it
 * together with its source. After any failure it returns the base font from then on. themed
 * decides which screens give their button labels the serif style.
 */
package fr.valvatra.client;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GlyphSource;
import net.minecraft.client.gui.font.glyphs.EffectGlyph;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;

/** Substitution sémantique de la police serif sans revenir à la fonte générique globale. */
public final class ImperialTypography {
    public static final FontDescription BODY = new FontDescription.Resource(Identifier.parse("valvatra:serif"));
    public static final FontDescription TITLE = new FontDescription.Resource(Identifier.parse("valvatra:serif_title"));
    /**
     * Caches a single base font and its wrapper; a different base font replaces both.
     */
    private static Font source, view;
    private static Field providerField;
    /**
     * Once set, font returns its argument unchanged for the rest of the session.
     */
    private static boolean failed;

    public static Font font(Font base) {
        // Passing the wrapper back in returns it as is, so it is never wrapped twice.
        if (base == null || base == view || failed) return base;
        if (base == source) return view;
        try {
            if (providerField == null) {
                providerField = Font.class.getDeclaredField("provider");
                providerField.setAccessible(true);
            }
            Font.Provider delegate = (Font.Provider) providerField.get(base);
            // A base font without a provider is returned unwrapped, and nothing is cached.
            if (delegate == null) return base;
            source = base;
            // Seul FontDescription.DEFAULT est remplacé ; toute police explicite est conservée.
            view = new Font(new Font.Provider() {
                @Override
                public GlyphSource glyphs(FontDescription description) {
                    return delegate.glyphs(description.equals(FontDescription.DEFAULT) ? BODY : description);
                }
                @Override
                public EffectGlyph effect() {
                    return delegate.effect();
                }
            });
            return view;
        } catch (ReflectiveOperationException | RuntimeException e) {
            failed = true;
            System.err.println("ValvaTra : police impériale indisponible, police standard conservée ("
                    + e.getClass().getSimpleName() + ").");
            return base;
        }
    }

    /** Écrans habillés de la police impériale : écrans ValvaTra et menu pause. */
    public static boolean themed(Screen screen) {
        return screen instanceof TotemScreen || screen instanceof WorkspaceScreen
                || screen instanceof SkarScreen
                || screen instanceof CivicScreen || screen instanceof RoyalConfirmScreen || screen instanceof BankScreen
                || screen instanceof WikiScreen || screen instanceof ManagementScreen
                || screen instanceof HudControlsScreen || screen instanceof DirectionSignScreen
                || screen instanceof PauseScreen;
    }

    /** Le texte du libellé reste lisible via getString ; seul son style est habillé. */
    public static Component button(Component label) {
        // Checks the screen open at call time, not the screen the label will appear on.
        Screen current = Minecraft.getInstance().gui.screen();
        return themed(current)
                ? label.copy().withStyle(style -> style.withFont(BODY))
                : label;
    }

    public static Component body(String text) {
        return Component.literal(text).withStyle(style -> style.withFont(BODY));
    }

    public static Component title(String text) {
        return Component.literal(text).withStyle(style -> style.withFont(TITLE));
    }

    /** Serif titre mesuré sur l'impériale réellement rendue ; retraits sur frontière de point de code. */
    public static Component fitTitle(Font font, String text, int width) {
        if (width <= 0) return Component.empty();
        final Component full = title(text);
        if (font.width(full) <= width) return full;
        // Removes one code point per step from the end, so surrogate pairs are never split, and
        // measures each candidate with the ellipsis appended; a "Bannière" that is too wide is
        // tried as "Bannièr…", then "Banniè…", and so on.
        int end = text.length();
        while (end > 0) {
            end = text.offsetByCodePoints(end, -1);
            Component shortened = title(text.substring(0, end) + "…");
            if (font.width(shortened) <= width) return shortened;
        }
        // If even one character plus the ellipsis does not fit, a lone ellipsis is returned when
        // it fits, otherwise an empty component.
        return font.width(title("…")) <= width ? title("…") : Component.empty();
    }
}
