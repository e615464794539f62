package fr.valvatra.launcher;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JComponent;

/**
 * "Mon personnage": the player drawn from the 64×64 skin texture, turned by angle degrees about
 * the vertical axis. Each part is a box seen in orthographic view: its front face and the side
 * the turn shows.
 */
final class CharacterPreview extends JComponent {
  /** Per part: texture origin u, v; width, height, depth; centre x and top y, in skin pixels. */
  private static final int[][] PARTS = {
    { 0, 16, 4, 12, 4, -2, 20 }, { 16, 48, 4, 12, 4, 2, 20 }, { 16, 16, 8, 12, 4, 0, 8 },
    { 40, 16, 4, 12, 4, -6, 8 }, { 32, 48, 4, 12, 4, 6, 8 }, { 0, 0, 8, 8, 8, 0, 0 }, { 32, 0, 8, 8, 8, 0, 0 } };
  /**
   * The plain figure's colour, drawn when there is no skin.
   */
  private static final BufferedImage BLANK = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
  static {
    Graphics2D g = BLANK.createGraphics(); g.setColor(new Color(0xbfb3a0)); g.fillRect(0, 0, 64, 64); g.dispose();
  }
  double angle = 35;
  AccountClient.Skin skin;

  /** A null skin draws the plain figure. */
  void skin(AccountClient.Skin skin) { this.skin = skin; repaint(); }

  @Override protected void paintComponent(Graphics graphics) {
    // A copy of the Graphics, so the hint does not reach other painting; it is disposed at the
    // end.
    Graphics2D g = (Graphics2D) graphics.create();
    // Nearest neighbour keeps skin pixels sharp when scaled up.
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    BufferedImage texture = skin == null ? BLANK : skin.texture(); boolean slim = skin != null && skin.slim();
    // The figure is 16 skin pixels wide and 32 tall; the 20 × 34 box leaves a margin. A 200 × 340
    // component gives a scale of 10.
    double turn = Math.toRadians(angle), cos = Math.cos(turn), sin = Math.sin(turn), scale = Math.min(getWidth() / 20.0, getHeight() / 34.0);
    // Centres the 32-pixel-tall figure vertically.
    double originX = getWidth() / 2.0, originY = (getHeight() - 32 * scale) / 2;
    // Farther parts first; the hat layer stays after the head (stable sort).
    int[][] parts = PARTS.clone(); Arrays.sort(parts, Comparator.comparingDouble(part -> -part[5] * sin));
    for (int[] part : parts) {
      // Arms are the parts centred at x = ±6. A slim arm is 3 wide, centred at ±5.5, so its inner
      // edge stays at ±4, like the classic 4-wide arm at ±6.
      boolean arm = Math.abs(part[5]) == 6 && slim;
      int u = part[0], v = part[1], w = arm ? 3 : part[2], h = part[3], d = part[4], top = part[6];
      double x = arm ? part[5] * 5.5 / 6 : part[5], left = x - w / 2.0, right = x + w / 2.0, half = d / 2.0;
      int y1 = (int) Math.round(originY + top * scale), y2 = (int) Math.round(originY + (top + h) * scale);
      // The front face sits at texture (u + d, v + d), with the depth pushed toward the viewer by
      // half × sin.
      face(g, texture, u + d, v + d, w, h, originX + (left * cos + half * sin) * scale, originX + (right * cos + half * sin) * scale, y1, y2);
      // Texture strips run back to front on the right side, front to back on the left side.
      if (sin > 0) face(g, texture, u, v + d, d, h, originX + (left * cos - half * sin) * scale, originX + (left * cos + half * sin) * scale, y1, y2);
      // Turned the other way, the right side shows; its strip starts after the front, at u + d +
      // w.
      if (sin < 0) face(g, texture, u + d + w, v + d, d, h, originX + (right * cos + half * sin) * scale, originX + (right * cos - half * sin) * scale, y1, y2);
    }
    g.dispose();
  }

  private static void face(Graphics2D g, BufferedImage texture, int u, int v, int w, int h, double x1, double x2, int y1, int y2) {
    // Source and destination rectangles differ in size, so drawImage scales the texture strip onto
    // the face.
    g.drawImage(texture, (int) Math.round(x1), y1, (int) Math.round(x2), y2, u, v, u + w, v + h, null);
  }
}
