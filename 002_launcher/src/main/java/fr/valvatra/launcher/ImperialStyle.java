package fr.valvatra.launcher;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.LinkedHashMap;

import javax.imageio.ImageIO;

final class ImperialStyle {
    static final Color INK = new Color(0x343d49);
    static final Color MUTED = new Color(0x69645a);
    static final Color STONE = new Color(0xe9e4d8);
    static final Color GOLD = new Color(0x805e2c);
    static final Color LIGHT = new Color(0x343d49), RED = new Color(0xd8c9ab);
    static final Font BODY = load("serif.ttf"), TITLE = load("serif_title.ttf");
    static final BufferedImage CREST = image("imperial-crest.png"), WORDMARK = image("imperial-wordmark.png"),
            PANEL = image("royal-panel.png");
    /**
     * Access order makes iteration start at the least recently drawn panel, which the eviction
     * loop removes first.
     */
    private static final LinkedHashMap<PanelKey, BufferedImage> PANELS = new LinkedHashMap<>(32, .75f, true);
    private static long cachedPixels;

    private static Font load(String file) {
        try (InputStream input = ImperialStyle.class.getResourceAsStream("/fonts/" + file)) {
            return Font.createFont(Font.TRUETYPE_FONT, input);
        } catch (Exception error) {
            throw new ExceptionInInitializerError(error);
        }
    }
    private static BufferedImage image(String file) {
        try (InputStream input = ImperialStyle.class.getResourceAsStream("/art/" + file)) {
            return ImageIO.read(input);
        } catch (Exception error) { throw new ExceptionInInitializerError(error); }
    }
    static Font title(int size) { return TITLE.deriveFont((float) size); }
    static Font body(int size) { return BODY.deriveFont((float) size); }

    static void panel(Graphics2D graphics, int x, int y, int w, int h, int radius) {
        if (w < 1 || h < 1) return;
        AffineTransform transform = graphics.getTransform();
        // The cache image is sized in device pixels, so under a 2x transform a 100x40 panel is
        // drawn into a 200x80 image and stays sharp.
        int physicalW = Math.max(1, (int) Math.ceil(w * Math.hypot(transform.getScaleX(), transform.getShearY())));
        int physicalH = Math.max(1, (int) Math.ceil(h * Math.hypot(transform.getScaleY(), transform.getShearX())));
        // The key holds both logical and physical sizes, so the same panel at another scale gets
        // its own image.
        PanelKey key = new PanelKey(w, h, radius, physicalW, physicalH);
        BufferedImage cached = PANELS.get(key);
        if (cached == null) {
            cached = new BufferedImage(physicalW, physicalH, BufferedImage.TYPE_INT_ARGB);
            Graphics2D target = cached.createGraphics();
            Launcher.quality(target);
            target.scale((double) physicalW / w, (double) physicalH / h);
            drawPanel(target, w, h, radius);
            target.dispose();
            PANELS.put(key, cached);
            cachedPixels += (long) physicalW * physicalH;
            // Evict least recently used panels once the cache grows too large
            while ((cachedPixels > 12_000_000L || PANELS.size() > 64) && PANELS.size() > 1) {
                var eldest = PANELS.entrySet().iterator();
                var flushed = eldest.next();
                cachedPixels -= (long) flushed.getValue().getWidth() * flushed.getValue().getHeight();
                flushed.getValue().flush();
                eldest.remove();
            }
        }
        graphics.drawImage(cached, x, y, w, h, null);
    }

    private static void drawPanel(Graphics2D graphics, int w, int h, int radius) {
        // The radius is capped at half the shorter side so the middle slices never get a negative
        // size; for w=30 and h=20 a radius of 24 becomes 10.
        radius = Math.min(radius, Math.min(w, h) / 2);
        int sourceW = PANEL.getWidth(), sourceH = PANEL.getHeight();
        // Nine-slice the panel texture: corners keep their size, edges and centre stretch
        int[] dx = {0, radius, w - radius, w}, dy = {0, radius, h - radius, h};
        // The source cuts trim the texture's outer margin and mark where its corners end.
        int[] sx = {Math.round(sourceW * .012f), Math.round(sourceW * .117f),
                Math.round(sourceW * .88299996f), Math.round(sourceW * .988f)};
        int[] sy = {Math.round(sourceH * .012f), Math.round(sourceH * .117f),
                Math.round(sourceH * .863f), Math.round(sourceH * .968f)};
        for (int row = 0; row < 3; row++) for (int column = 0; column < 3; column++)
            graphics.drawImage(PANEL, dx[column], dy[row], dx[column + 1], dy[row + 1],
                    sx[column], sy[row], sx[column + 1], sy[row + 1], null);
    }

    static void frame(Graphics2D graphics, int x, int y, int w, int h) {
        graphics.setColor(new Color(0, 0, 0, 35));
        // The shadow is offset 3 right and 4 down and has about 14% opacity.
        graphics.fillRect(x + 3, y + 4, w, h);
        panel(graphics, x, y, w, h, 24);
    }

    static void button(Graphics2D g, int x, int y, int w, int h, boolean secondary, boolean hot, boolean enabled) {
        button(g, x, y, w, h, secondary, hot ? 1f : 0f, enabled);
    }

    static void button(Graphics2D g, int x, int y, int w, int h, boolean secondary, float hot, boolean enabled) {
        panel(g, x, y, w, h, 8);
        // Alpha is 30 when disabled; otherwise it is 0 for primary or 60 for secondary, plus up to
        // 55 for hover, so a hovered secondary button reaches 115.
        g.setColor(new Color(0xd8c9ab | (int) (enabled ? (secondary ? 60 : 0) + hot * 55 : 30) << 24, true));
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(new Color(enabled && (secondary || hot > .15) ? 0xba9c62 : 0xaa9b82));
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    static void crest(Graphics2D g, int centerX, int y, int size) {
        // Size is in units of 20 pixels, so size 3 draws a 60x60 crest centred on centerX.
        int actual = size * 20;
        g.drawImage(CREST, centerX - actual / 2, y, actual, actual, null);
    }

    private record PanelKey(int w, int h, int radius, int physicalW, int physicalH) {}
}
