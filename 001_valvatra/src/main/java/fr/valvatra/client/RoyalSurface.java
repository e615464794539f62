/*
 * Draws themed 9-slice panels from a texture, plus frames, cards and a player head built on them.
 * panel splits the target into a 3×3 grid with square corners and stretches the matching texture
 * regions set by RoyalTheme's UV bounds. frame and card draw a panel first, then overlay a shadow,
 * an opening fade, a hover tint or a border driven by RoyalMotion.
 */
package fr.valvatra.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** Cadres et cartes 9-slice. */
public final class RoyalSurface
{
    private static final Identifier PANEL = Identifier.parse(
            "valvatra:textures/gui/royal-panel.png");

    private RoyalSurface()
    {
    }

    public static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h,
            int corner)
    {
        // Uses the texture of the currently selected menu theme.
        panel(g, MenuThemePreferences.selected().texture, x, y, w, h, corner);
    }

    public static void panel(GuiGraphicsExtractor g, Identifier texture, int x, int y, int w,
            int h, int corner)
    {
        if (w < 1 || h < 1)
            return;
        // The corner is clamped between 1 and half the shorter side: corner 12 on a 20×10 box
        // gives 5.
        int cut = Math.max(1, Math.min(corner, Math.min(w, h) / 2));
        int[] xx = {x, x + cut, x + w - cut, x + w};
        int[] yy = {y, y + cut, y + h - cut, y + h};
        float[] u = {RoyalTheme.U0, RoyalTheme.U0 + RoyalTheme.SLICE, RoyalTheme.U1 - RoyalTheme.SLICE, RoyalTheme.U1};
        float[] v = {RoyalTheme.V0, RoyalTheme.V0 + RoyalTheme.SLICE, RoyalTheme.V1 - RoyalTheme.SLICE, RoyalTheme.V1};
        for (int j = 0; j < 3; j++)
            for (int i = 0; i < 3; i++)
                if (xx[i + 1] > xx[i] && yy[j + 1] > yy[j])
                    g.blit(texture, xx[i], yy[j], xx[i + 1], yy[j + 1],
                            u[i], u[i + 1], v[j], v[j + 1]);
    }

    public static void frame(GuiGraphicsExtractor g, int x, int y, int w, int h,
            int prestige)
    {
        // Translucent shadow, 2 pixels wider on each side and shifted down 3 to 4 pixels.
        g.fill(x - 2, y + 3, x + w + 2, y + h + 4, 0x35000000);
        // Corner size 18, 15 or 12 by prestige.
        panel(g, x, y, w, h, prestige >= 3 ? 18 : prestige == 2 ? 15 : 12);
        float amount = RoyalMotion.opening();
        if (amount < 1.0f)
            g.fill(x + 3, y + 3, x + w - 3, y + h - 3,
                    (int) ((1 - amount) * 60) << 24 | 0xF2EEE5);
    }

    public static void card(GuiGraphicsExtractor g, int x, int y, int w, int h,
            boolean focus, boolean primary, boolean enabled)
    {
        panel(g, x, y, w, h, Math.min(7, h / 3));
        // Hover progress animates only when the card is both enabled and focused.
        float a = RoyalMotion.hover(x, y, w, h, enabled && focus);
        int tint = (int) (a * 85);
        if (primary)
            tint = Math.max(tint, 45);
        if (tint > 0)
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, tint << 24 | 0xD8C9AB);
        if (a > 0)
            ImperialSkin.border(g, x + 1, y + 1, w - 2, h - 2,
                    (int) (a * 180) << 24 | 0xBA9C62);
        if (!enabled)
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0x45DDD7CA);
    }

    /** Dessine la tête du joueur local : visage puis calque du chapeau. */
    public static void avatar(GuiGraphicsExtractor g, int x, int y, int size)
    {
        Minecraft mc = Minecraft.getInstance();
        panel(g, x - 3, y - 3, size + 6, size + 6, 7);
        if (mc.player == null)
            return;
        Identifier skin = mc.player.getSkin().body().texturePath();
        // Face region of the skin, then the hat layer from the same row drawn over it at the same
        // size.
        g.blit(skin, x, y, x + size, y + size, 0.125f, 0.250f, 0.125f, 0.250f);
        g.blit(skin, x, y, x + size, y + size, 0.625f, 0.750f, 0.125f, 0.250f);
    }
}
