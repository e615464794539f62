/*
 * Computes a centred frame from the screen size, then derives pixel boxes from it for a six-slot
 * hub grid, a bottom rail of buttons and a grid of sections.
 */
package fr.valvatra.client;

/** Géométrie commune des écrans impériaux : cadre centré, grille du hub, rail du bas et sections. */
record ImperialLayout(int x, int y, int w, int h, int margin, int gap, int header, int footer, int rail, int columns) {
    static ImperialLayout of(int width, int height) {
        // Gabarit : 70 % de la largeur (296 à 540 px), 58 % de la hauteur (196 à 254 px), borné par l'écran.
        int w = Math.min(540, Math.min(width - 24, Math.max(296, (int) (width * 0.70))));
        // Example for a 427×240 screen: w = 298 and h = 196, so the layout is compact, giving
        // margin 10, gap 5, header 44, footer 27, rail 25 and 2 columns.
        int h = Math.min(254, Math.min(height - 16, Math.max(196, (int) (height * 0.58))));
        boolean compact = h < 250;
        // Le bandeau rétrécit sur les gabarits compacts (38-44 contre 52 px).
        return new ImperialLayout((width - w) / 2, (height - h) / 2, w, h,
                compact ? 10 : 12, compact ? 5 : 7, h < 190 ? 38 : compact ? 44 : 52, compact ? 27 : 28,
                compact ? 25 : 28, w >= 390 ? 3 : 2);
    }

    int inner() { return w - 2 * margin; }
    int bottom() { return y + h - footer; }
    int sectionCapacity() {
        // Section rows are bounded to 1..3 and multiplied by columns; the example gives min(3,
        // 96/30) = 3 rows, so 6 sections.
        return columns * Math.max(1, Math.min(3, (h - header - footer - 29) / (h < 250 ? 30 : 55)));
    }

    /**
     * Lays the six slots out in rows. With the example, rows = 3, tiles are (278-5)/2 = 136 wide
     * and (196-44-27-25-10-10)/3 = 26 high.
     */
    Box hub(int slot) {
        int rows = (6 + columns - 1) / columns;
        int ww = (inner() - (columns - 1) * gap) / columns;
        int hh = (h - header - footer - rail - 2 * gap - (rows - 1) * gap) / rows;
        return new Box(x + margin + (slot % columns) * (ww + gap),
                y + header + (slot / columns) * (hh + gap), ww, hh);
    }

    Box rail(int slot, int count) {
        int ww = (inner() - (count - 1) * gap) / count;
        return new Box(x + margin + slot * (ww + gap), bottom() - gap - rail, ww, rail);
    }

    Box section(int slot, int count) {
        int rows = Math.max(2, (count + columns - 1) / columns);
        int ww = (inner() - (columns - 1) * gap) / columns;
        int hh = Math.min(86, (h - header - footer - 29 - (rows - 1) * gap) / rows);
        return new Box(x + margin + (slot % columns) * (ww + gap),
                y + header + (slot / columns) * (hh + gap), ww, hh);
    }

    record Box(int x, int y, int width, int height) {}
}
