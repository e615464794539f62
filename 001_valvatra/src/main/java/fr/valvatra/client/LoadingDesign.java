package fr.valvatra.client;

import java.text.Normalizer;
import java.util.Locale;

/** Mise en page de l'écran de connexion : cadrage de l'illustration et attente animée, par simples rectangles. */
final class LoadingDesign {
    /**
     * Size in pixels of the artwork that cover() crops; every Crop lies inside these bounds.
     */
    static final int ART_W = 1672, ART_H = 941;
    // A 3×5 pixel font: five octal digits per glyph, one per row, the high bit on the left.
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.-':";
    /**
     * Holds five digits for each character of CHARS, in the same order: row r of the glyph at
     * index i is digit i * 5 + r. Adding a character to CHARS needs its five digits here too.
     */
    private static final String GLYPHS = "2575565656344436555674647746443455355755722271115255655444475775565555"
            + "2555265644255636565534216722225555755552557755525555222712477555726227"
            + "612476121655711746163475771222757577571600002007002200002020";

    record Crop(float x, float y, int width, int height) {}

    private LoadingDesign() {
    }

    /** The part of the artwork, in its pixels, that fills a width×height screen without distortion, centred. */
    static Crop cover(int width, int height) {
        // Clamping to 1 keeps scale above zero, so a zero-sized window cannot divide by zero
        // below.
        int sw = Math.max(1, width), sh = Math.max(1, height);
        // A screen wider than the artwork crops its top and bottom; a taller one crops its sides.
        double scale = Math.max(sw / (double) ART_W, sh / (double) ART_H);
        // Math.min stops rounding from going past the artwork. For example, on an 800×800 screen
        // the scale is max(0.478, 0.850) = 0.850, so w = h = 941 and the crop starts at x = 365.5,
        // y = 0.
        int w = (int) Math.min(ART_W, Math.round(sw / scale)), h = (int) Math.min(ART_H, Math.round(sh / scale));
        return new Crop((ART_W - w) / 2f, (ART_H - h) / 2f, w, h);
    }

    /**
     * A dark band near the bottom with the stage in capitals and a gold segment sliding along a
     * track; with cancel, the band rises to leave the button 28 px from the bottom free.
     */
    static void drawWaiting(PixelSkin.Canvas g, int width, int height, String stage, long millis, boolean cancel) {
        int w = Math.max(1, Math.min(300, width - 24)), h = 30;
        // On a window shorter than the band, it is pinned to the top instead of going off screen.
        int x = (width - w) / 2, y = Math.max(0, height - h - (cancel ? 40 : 14));
        g.fill(x, y, x + w, y + h, 0xD017212A);
        PixelSkin.trim(g, x, y, w, h);
        // Accents are stripped (É becomes E) and … becomes three dots, so French stage names map
        // to characters in CHARS.
        String text = Normalizer.normalize(stage == null ? "" : stage.replace("\u2026", "..."), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT);
        // Glyphs advance 4 px; text longer than the band is cut, and unknown characters stay blank.
        int count = Math.min(text.length(), Math.max(0, (w - 20) / 4));
        int tx = x + (w - count * 4) / 2;
        for (int i = 0; i < count; i++) {
            int index = CHARS.indexOf(text.charAt(i));
            if (index < 0) continue;
            for (int row = 0; row < 5; row++) {
                int bits = GLYPHS.charAt(index * 5 + row) - '0';
                for (int col = 0; col < 3; col++)
                    if ((bits & 4 >> col) != 0) g.fill(tx + i * 4 + col, y + 8 + row, tx + i * 4 + col + 1, y + 9 + row, 0xFFF3DEB2);
            }
        }
        int bx = x + 10, bw = Math.max(1, w - 20), by = y + 19;
        g.fill(bx, by, bx + bw, by + 3, 0x40BA9C62);
        // The 48 px segment moves one pixel every 8 ms and enters hidden from the left.
        int start = (int) (Math.floorMod(millis / 8, (long) bw + 48) - 48);
        // Clips the segment to the track at both ends.
        int x0 = Math.max(bx, bx + start), x1 = Math.min(bx + bw, bx + start + 48);
        if (x1 > x0) g.fill(x0, by, x1, by + 3, RoyalTheme.GOLD);
    }
}
