/*
 * Draws a framed panel whose decoration depends on a theme string, in two variants: one on the
 * game's GUI graphics and one on a PixelSkin canvas. In both, "FONDATEUR" ranks 3, "DUC" 2 and any
 * other string 1. The GUI variant passes that rank to RoyalSurface.frame and adds a neutral
 * divider; the canvas variant draws a divider coloured per theme plus gold corner marks whose
 * count follows the rank.
 */
package fr.valvatra.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Bordure identitaire par metier, prestance par role administratif. */
public final class RoleTheme
{
    public static void frame(GuiGraphicsExtractor g, int x, int y,
            int w, int h, String theme)
    {
        // Any string other than the two listed ranks 1; theme must be non-null because equals is
        // called on it.
        int prestige = theme.equals("FONDATEUR") ? 3 : theme.equals("DUC") ? 2 : 1;
        RoyalSurface.frame(g, x, y, w, h, prestige);
        // One-pixel divider 30 pixels below the top, inset 14 from each side.
        g.fill(x + 14, y + 30, x + w - 14, y + 31, RoyalTheme.EDGE);
    }

    public static void frame(PixelSkin.Canvas canvas, int x, int y, int w, int h, String theme)
    {
        PixelSkin.frame(canvas, x, y, w, h);
        // Divider colour per theme, with GOLD for any unlisted theme.
        int color = switch (theme)
        {
            case "FONDATEUR" -> 0xFF973E36;
            case "DUC" -> 0xFF5C467D;
            case "MAIRE" -> 0xFF446777;
            case "BUCHERON" -> 0xFF765439;
            case "FERMIER" -> 0xFF547846;
            case "MINEUR" -> 0xFF566779;
            case "FORGERON" -> 0xFF965333;
            case "CONSTRUCTEUR" -> 0xFF907349;
            default -> RoyalTheme.GOLD;
        };
        canvas.fill(x + 12, y + 30, x + w - 12, y + 31, color);
        int n = theme.equals("FONDATEUR") ? 3 : theme.equals("DUC") ? 2 : 1;
        // Each k draws four 5×2 marks, one near each corner, stepping 8 pixels inward: offsets 10,
        // 18 and 26 at rank 3.
        for (int k = 0; k < n; k++)
        {
            int off = 10 + k * 8;
            canvas.fill(x + off, y + 5, x + off + 5, y + 7, RoyalTheme.GOLD);
            canvas.fill(x + w - off - 5, y + 5, x + w - off, y + 7, RoyalTheme.GOLD);
            canvas.fill(x + off, y + h - 7, x + off + 5, y + h - 5, RoyalTheme.GOLD);
            canvas.fill(x + w - off - 5, y + h - 7, x + w - off, y + h - 5, RoyalTheme.GOLD);
        }
        // Rank 3 adds five 3×4 marks centred on the top edge, 5 pixels apart.
        if (n == 3)
        {
            for (int k = -2; k <= 2; k++)
            {
                int xx = x + w / 2 + k * 5;
                canvas.fill(xx, y + 4, xx + 3, y + 8, RoyalTheme.GOLD);
            }
        }
    }
}
