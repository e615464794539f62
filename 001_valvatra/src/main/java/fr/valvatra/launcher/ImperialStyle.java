/*
 * Holds the launcher's shared colours, fonts and artwork, loaded from classpath resources when the
 * class initializes, and draws framed panels and buttons from them. panel renders the nine-slice
 * artwork once into an offscreen bitmap sized for the device scale, then reuses it from a bounded
 * cache. frame and both button overloads add a shadow, tint or outline on top of panel, and crest
 * scales the crest image. Any exception while loading a resource aborts class initialization.
 */
package fr.valvatra.launcher;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Shared artwork, typography and adaptive royal panels for every surface. */
final class ImperialStyle {
  static final Color INK = new Color(0x343d49);
  static final Color MUTED = new Color(0x69645a);
  static final Color STONE = new Color(0xe9e4d8);
  static final Color GOLD = new Color(0x805e2c);
  static final Color LIGHT = new Color(0x343d49);
  static final Color RED = new Color(0xd8c9ab);

  /**
   * Exceptions are rethrown as ExceptionInInitializerError because this runs only from static
   * field initializers, so an unreadable font fails loading of the whole class.
   */
  private static Font load(String name) {
    try (InputStream in = ImperialStyle.class.getResourceAsStream("/fonts/" + name)) {
      return Font.createFont(Font.TRUETYPE_FONT, in);
    } catch (Exception e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /**
   * Same failure rule as load: an image that cannot be read aborts class initialization.
   */
  private static BufferedImage image(String name) {
    try (InputStream in = ImperialStyle.class.getResourceAsStream("/art/" + name)) {
      return ImageIO.read(in);
    } catch (Exception e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /**
   * The float cast matters, since deriveFont(int) would change the style instead of the size.
   */
  static Font title(int size) {
    return TITLE.deriveFont((float) size);
  }

  static Font body(int size) {
    return BODY.deriveFont((float) size);
  }

  /**
   * Draws a nine-slice panel rendered once per size and device scale, keeping the rendered
   * images in a bounded least-recently-used cache.
   */
  static void panel(Graphics2D g, int x, int y, int w, int h, int corner) {
    if (w < 1 || h < 1) return;
    AffineTransform at = g.getTransform();
    // Device pixels are the logical size times the length of the transformed unit vector, so
    // rotation or shear does not shrink the bitmap; e.g. w=100 at scale 1.5 gives ceil(150)=150,
    // and anything under 1 is raised to 1.
    int pixelsWide = Math.max(1, (int) Math.ceil(w * Math.hypot(at.getScaleX(), at.getShearY())));
    int pixelsHigh = Math.max(1, (int) Math.ceil(h * Math.hypot(at.getScaleY(), at.getShearX())));
    // Logical size, corner and device size all form the key, so the same panel on a 1x and a 2x
    // screen keeps two separate bitmaps.
    PanelKey key = new PanelKey(w, h, corner, pixelsWide, pixelsHigh);
    BufferedImage cached = PANELS.get(key);
    if (cached == null) {
      cached = new BufferedImage(pixelsWide, pixelsHigh, BufferedImage.TYPE_INT_ARGB);
      Graphics2D surface = cached.createGraphics();
      Launcher.quality(surface);
      // Scaling the offscreen surface lets drawPanel work in logical units while filling every
      // device pixel; the drawImage at the end maps it back to w by h.
      surface.scale((double) pixelsWide / w, (double) pixelsHigh / h);
      drawPanel(surface, w, h, corner);
      surface.dispose();
      PANELS.put(key, cached);
      cachedPixels += (long) pixelsWide * pixelsHigh;
      // PANELS is in access order, so its first entry is the least recently used. Evict until
      // under 12 million pixels and 64 entries, but never the last remaining entry, which keeps
      // the bitmap just put (always at the end) alive for the draw below.
      while ((cachedPixels > 12_000_000L || PANELS.size() > 64) && PANELS.size() > 1) {
        Iterator<Map.Entry<PanelKey, BufferedImage>> iterator = PANELS.entrySet().iterator();
        Map.Entry<PanelKey, BufferedImage> first = iterator.next();
        cachedPixels -=
            (long) first.getValue().getWidth() * first.getValue().getHeight();
        first.getValue().flush();
        iterator.remove();
      }
    }
    g.drawImage(cached, x, y, w, h, null);
  }

  private static void drawPanel(Graphics2D g, int w, int h, int corner) {
    // The corner is clamped to half the shorter side so slices never overlap; e.g. w=40, h=30,
    // corner 24 gives c=15 and dx {0,15,25,40}.
    int c = Math.min(corner, Math.min(w, h) / 2);
    int iw = PANEL.getWidth(), ih = PANEL.getHeight();
    int[] dx = {0, c, w - c, w};
    int[] dy = {0, c, h - c, h};
    // Slice edges in the panel artwork, as fractions of its size.
    int[] sx = {
      Math.round(iw * RoyalTheme.U0), Math.round(iw * (RoyalTheme.U0 + RoyalTheme.SLICE)),
      Math.round(iw * (RoyalTheme.U1 - RoyalTheme.SLICE)), Math.round(iw * RoyalTheme.U1)
    };
    int[] sy = {
      Math.round(ih * RoyalTheme.V0), Math.round(ih * (RoyalTheme.V0 + RoyalTheme.SLICE)),
      Math.round(ih * (RoyalTheme.V1 - RoyalTheme.SLICE)), Math.round(ih * RoyalTheme.V1)
    };
    // Nine cells: the four corners keep size c, edge cells stretch along one axis and the centre
    // along both.
    for (int j = 0; j < 3; j++)
      for (int i = 0; i < 3; i++)
        g.drawImage(PANEL, dx[i], dy[j], dx[i + 1], dy[j + 1],
            sx[i], sy[j], sx[i + 1], sy[j + 1], null);
  }

  private record PanelKey(int w, int h, int corner, int pixelsWide, int pixelsHigh) {}

  static final Font BODY = load("serif.ttf");
  static final Font TITLE = load("serif_title.ttf");
  static final BufferedImage CREST = image("imperial-crest.png");
  static final BufferedImage WORDMARK = image("imperial-wordmark.png");
  static final BufferedImage PANEL = image("royal-panel.png");
  /**
   * The true flag orders iteration from least to most recently accessed, which the eviction loop
   * in panel relies on.
   */
  private static final LinkedHashMap<PanelKey, BufferedImage> PANELS =
      new LinkedHashMap<>(32, 0.75f, true);
  /**
   * Running total of width times height over all cached bitmaps, updated on every put and
   * eviction.
   */
  private static long cachedPixels;

  static void frame(Graphics2D g, int x, int y, int w, int h) {
    // Translucent black offset 3 right and 4 down, painted before the panel so it shows as a drop
    // shadow.
    g.setColor(new Color(0, 0, 0, 35));
    g.fillRect(x + 3, y + 4, w, h);
    panel(g, x, y, w, h, 24);
  }

  static void button(
      Graphics2D g, int x, int y, int w, int h, boolean primary, boolean hover,
      boolean enabled) {
    // A boolean hover maps to full or no hover emphasis.
    button(g, x, y, w, h, primary, hover ? 1f : 0f, enabled);
  }

  static void button(
      Graphics2D g, int x, int y, int w, int h, boolean primary, float hover,
      boolean enabled) {
    panel(g, x, y, w, h, 8);
    // Parchment tint whose alpha grows with emphasis and hover.
    int fill = 0xd8c9ab | (int) (enabled ? (primary ? 60 : 0) + hover * 55f : 30f) << 24;
    g.setColor(new Color(fill, true));
    g.fillRect(x + 2, y + 2, w - 4, h - 4);
    // The warmer outline appears for enabled primary buttons, or once hover passes 0.15.
    g.setColor(new Color(enabled && (primary || hover > 0.15) ? 0xba9c62 : 0xaa9b82));
    g.drawRect(x + 1, y + 1, w - 3, h - 3);
  }

  static void crest(Graphics2D g, int cx, int y, int scale) {
    // The crest is square, 20 logical units per scale step, centred on cx with its top edge at y.
    int size = 20 * scale;
    g.drawImage(CREST, cx - size / 2, y, size, size, null);
  }
}
