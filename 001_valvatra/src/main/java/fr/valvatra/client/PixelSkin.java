/*
 * Supplies palette constants and small drawing routines for bordered panels and buttons. The
 * overloads taking GuiGraphicsExtractor hand the work to RoyalSurface and add at most a separator
 * line. The Canvas overloads build the same kinds of shapes from filled rectangles alone, so they
 * need only something that can fill a rectangle. border() underlies frame, trim and button on the
 * Canvas side, and label() picks the text colour matching a button's state.
 */
package fr.valvatra.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class PixelSkin {
    public static final int INK = 0xff343d49;
    public static final int MUTED = 0xff69645a;
    public static final int IVORY = 0xffe9e4d8;
    public static final int GOLD = 0xff805e2c;
    public static final int DISABLED = 0xff817c73;
    public static final int EDGE = 0xffaa9b82;
    public static final int ERROR = 0xff9b332d;

    public static void frame(GuiGraphicsExtractor g, int x, int y, int width, int height) {
        RoyalSurface.frame(g, x, y, width, height, 2);
        // The separator runs 30 px below the top, inset 14 px on each side.
        g.fill(x + 14, y + 30, x + width - 14, y + 31, EDGE);
    }

    public static void button(GuiGraphicsExtractor g, int x, int y, int width, int height,
                              boolean active, boolean selected, boolean hovered, boolean keyboard) {
        RoyalSurface.card(g, x, y, width, height, selected, hovered || keyboard, active);
    }

    /**
     * Draws a one-pixel outline inside the rectangle. Each edge takes one fill because end
     * coordinates are exclusive.
     */
    private static void border(Canvas g, int x, int y, int w, int h, int c) {
        g.fill(x, y, x + w, y + 1, c); g.fill(x, y + h - 1, x + w, y + h, c);
        g.fill(x, y, x + 1, y + h, c); g.fill(x + w - 1, y, x + w, y + h, c);
    }

    public static void frame(Canvas g, int x, int y, int w, int h) {
        // The drop shadow is 3 px wider on each side and shifted 4 px down, at alpha 0x65.
        g.fill(x - 3, y + 4, x + w + 3, y + h + 5, 0x65000000);
        for (int yy = 0; yy < h; yy++) {
            // p goes from 0 on the top row to 1 on the bottom row. Math.max keeps a 1 px tall
            // frame from dividing by zero.
            float p = (float) yy / Math.max(1, h - 1);
            // The channels step from f2/ee/e5 at the top to e9/e4/d8 at the bottom, which matches
            // IVORY's colour channels.
            int r = Math.round(0xf2 - 9 * p), v = Math.round(0xee - 10 * p), b = Math.round(0xe5 - 13 * p);
            // Each row is packed as ARGB with alpha 0xfc.
            g.fill(x, y + yy, x + w, y + yy + 1, 0xfc000000 | r << 16 | v << 8 | b);
        }
        border(g, x, y, w, h, EDGE);
        // A second outline 3 px inside the first gives the double edge.
        border(g, x + 3, y + 3, w - 6, h - 6, EDGE);
        corners(g, x, y, w, h);
        // The separator sits at y+30 as in the other frame(), but here it is inset 12 px instead
        // of 14.
        g.fill(x + 12, y + 30, x + w - 12, y + 31, EDGE);
    }

    public static void corners(Canvas g, int x, int y, int w, int h) {
        // The loops visit all four corners, using offsets 0 and size minus 9 on each axis.
        for (int cx : new int[]{0, w - 9}) for (int cy : new int[]{0, h - 9}) {
            // Each corner gets two 9 px gold strokes, one on its first row and one on its ninth.
            g.fill(x + cx, y + cy, x + cx + 9, y + cy + 1, GOLD);
            g.fill(x + cx, y + cy + 8, x + cx + 9, y + cy + 9, GOLD);
        }
    }

    public static void trim(Canvas g, int x, int y, int w, int h) {
        border(g, x, y, w, h, EDGE);
    }

    /**
     * The emblem is centred on cx, spans cx − 6 to cx + 6 and reaches 11 px below top. It is built
     * from a dark base, a gold band, three gold uprights and an EDGE line at the foot.
     */
    public static void crest(Canvas g, int cx, int top) {
        g.fill(cx - 6, top + 5, cx + 7, top + 11, RoyalTheme.INSET);
        g.fill(cx - 5, top + 7, cx + 6, top + 10, GOLD);
        g.fill(cx - 5, top + 3, cx - 3, top + 8, GOLD);
        g.fill(cx - 1, top + 1, cx + 1, top + 8, GOLD);
        g.fill(cx + 4, top + 3, cx + 6, top + 8, GOLD);
        g.fill(cx - 4, top + 10, cx + 5, top + 11, EDGE);
    }

    public static int label(boolean active, boolean selected) {
        // Inactive wins over selected, so a disabled selected button still gets DISABLED.
        if (!active) return DISABLED;
        return selected ? GOLD : INK;
    }

    public static void button(Canvas g, int x, int y, int width, int height,
                              boolean active, boolean selected, boolean hovered, boolean keyboard) {
        // Selection and highlight count only on active buttons, and keyboard focus is treated the
        // same as hover.
        boolean activated = active && selected;
        boolean highlighted = active && (keyboard || hovered);
        // The top half is INSET when inactive, HOVER when selected or highlighted, and SURFACE
        // otherwise.
        int light = !active ? RoyalTheme.INSET : activated ? RoyalTheme.HOVER : highlighted ? RoyalTheme.HOVER : RoyalTheme.SURFACE;
        // The base is INSET when inactive or selected, and IVORY otherwise.
        int base = !active ? RoyalTheme.INSET : activated ? RoyalTheme.INSET : IVORY;
        g.fill(x, y, x + width, y + height, base);
        // The upper half is painted over the base and is at least 1 px tall, even for a 1 px
        // button.
        g.fill(x, y, x + width, y + Math.max(1, height / 2), light);
        border(g, x, y, width, height, activated || highlighted ? GOLD : EDGE);
        // The inner top line is METAL only on a selected active button; every other state gets
        // EDGE.
        g.fill(x + 1, y + 1, x + width - 1, y + 2, activated ? RoyalTheme.METAL : EDGE);
        if (activated) {
            // A gold stripe on the left inside, stopping 3 px from the top and bottom, marks the
            // selected button.
            g.fill(x + 2, y + 3, x + 3, y + height - 3, GOLD);
        }
    }

    /** Surface de dessin minimale : remplit un rectangle d'une couleur ARGB. */
    @FunctionalInterface
    public interface Canvas {
        /**
         * Callers pass exclusive end coordinates. For example, border() fills y to y + 1 for a
         * single pixel row.
         */
        void fill(int x0, int y0, int x1, int y1, int color);
    }
}
