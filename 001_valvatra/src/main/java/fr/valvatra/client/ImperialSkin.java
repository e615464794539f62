package fr.valvatra.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/** Habillage impérial partagé par les écrans ValvaTra : couleurs, logotype, cadres, cartes et icônes. */
public final class ImperialSkin {
    static final int GOLD = 0xFF805E2C, EDGE = 0xFFAA9B82, INK = 0xFF343D49, MUTED = 0xFF69645A;
    /** Atlas d'icônes (grille 3×3) et logotype (sceau + texte). */
    static final Identifier ATLAS = Identifier.parse("valvatra:textures/gui/imperial_atlas.png"),
            LOGO = Identifier.parse("valvatra:textures/gui/imperial_logo.png");
    /** Style des titres : police impériale de titre. */
    private static final Style HEADING = Style.EMPTY.withFont(ImperialTypography.TITLE);

    static Component heading(String text) { return Component.literal(text).withStyle(HEADING); }

    public static void crest(GuiGraphicsExtractor g, int x, int y, int h) {
        // 0.63 is the width-to-height ratio of the seal within the logo.
        int w = Math.max(1, Math.round(h * 0.63f));
        // The blit arguments are UV bounds of the seal inside the logo texture.
        g.blit(LOGO, x, y, x + w, y + h, 0.032778617f, 0.24104892f, 0.07566204f, 0.86380833f);
    }

    static void brand(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        final int sealW = Math.round(h * 0.63f);
        crest(g, x, y, h);
        final int textW = Math.max(1, w - sealW - 5);
        // The text band is sized from its own 5.05:1 ratio and centred vertically beside the seal.
        final int textH = Math.max(1, Math.round(textW / 5.05f));
        // v0 is greater than v1 here, so this UV region is sampled vertically flipped.
        g.blit(LOGO, x + sealW + 5, y + (h - textH) / 2, x + w, y + (h - textH) / 2 + textH,
                0.24306606f, 0.98386281f, 0.32030264f, 0.68726355f);
    }

    /** Titre de panneau en police de titre, tronqué à la largeur donnée. */
    static void title(GuiGraphicsExtractor g, Font font,
            String text, int x, int y, int width, int color) {
        g.text(font, ImperialTypography.fitTitle(font, text, width), x, y, color, false);
    }
    static void border(GuiGraphicsExtractor g, int x, int y, int w, int h, int c) {
        g.fill(x, y, x + w, y + 1, c);
        g.fill(x, y + h - 1, x + w, y + h, c);
        g.fill(x, y, x + 1, y + h, c);
        g.fill(x + w - 1, y, x + w, y + h, c);
    }

    /** Cadre de panneau, épaisseur 2. */
    static void frame(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        RoyalSurface.frame(g, x, y, w, h, 2);
    }
    static void card(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean focus, boolean subtle) {
        // `subtle` n'est pas utilisé : toutes les cartes partagent le même rendu.
        RoyalSurface.card(g, x, y, w, h, focus, false, true);
    }
    /** Icône n° `index` de la grille 3×3 de l'atlas. */
    static void icon(GuiGraphicsExtractor g, int index, int x, int y, int size) {
        // Example: index 5 gives column 2, row 1, so u=2/3 and v=1/3.
        float u = (index % 3) / 3f, v = (index / 3) / 3f;
        g.blit(ATLAS, x, y, x + size, y + size, u, u + 1f / 3, v, v + 1f / 3);
    }
    static String fit(Font font, String text, int width) {
        if (width <= 0) return "";
        if (font.width(text) <= width) return text;
        // The ellipsis width is reserved first so that the truncated text plus « … » still fits.
        return font.plainSubstrByWidth(text, Math.max(0, width - font.width("…"))) + "…";
    }
    /** Texte brut d'une ligne suivi de « … », tronqué à la largeur donnée. */
    static String continued(Font font, FormattedCharSequence line, int width) {
        StringBuilder text = new StringBuilder();
        line.accept((index, style, codepoint) -> {
            text.appendCodePoint(codepoint);
            return true;
        });
        // The « … » is always appended, even when the whole line fits.
        return fit(font, text + "…", width);
    }
}
