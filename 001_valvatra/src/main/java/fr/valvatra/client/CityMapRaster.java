/*
 * Rasterises a world area into an opaque ARGB pixel array for a top-down map, all at once in the
 * constructor. world() maps a pixel back to world coordinates by undoing pan, zoom and a
 * quarter-turn rotation. project() is the exact inverse and places outlines. Pixels inside the
 * area get slope-shaded terrain colour from a sampled grid, or a chunk checkerboard where
 * unsampled. Then come a parcel tint and a gold edge, with parcel outlines drawn over everything.
 * pick reuses world(), so clicks resolve through the same mapping. Parcels are tested in list
 * order and the first match wins.
 */
package fr.valvatra.client;

import fr.valvatra.ParcelShape;

import java.util.List;

/** Pixel grid for the top-down city map. */
public final class CityMapRaster {
  public final int width;
  public final int height;
  /**
   * Row-major, so pixel (x, y) is at index y * width + x.
   */
  public final int[] pixels;
  private final int minX;
  private final int minZ;
  private final int spanX;
  private final int spanZ;
  private final int rotation;
  private final double scale;
  private final double ox;
  private final double oy;
  private final List<ReliefRaster.Parcel> parcels;

  public CityMapRaster(int width, int height, int gridSize, int minX, int minZ, int spanX, int spanZ,
      int[] heights, int[] colors, boolean[] known, List<ReliefRaster.Parcel> parcels, int rotation,
      double zoom, double panX, double panY) {
    this.width = width;
    this.height = height;
    this.minX = minX;
    this.minZ = minZ;
    this.spanX = spanX;
    this.spanZ = spanZ;
    // floorMod keeps negative turns in 0..3, so -1 becomes 3.
    this.rotation = Math.floorMod(rotation, 4);
    this.parcels = parcels;
    // Fits the area inside the panel minus 6 pixels per side, swapping spans on odd rotations,
    // then applies zoom. For example, width 268, height 212, spans 128 and 100 at rotation 0 give
    // min(2, 2) = 2. The 0.001 floor keeps world() from dividing by zero.
    this.scale = Math.max(0.001D, Math.min((width - 12D) / ((this.rotation % 2 == 0) ? spanX : spanZ),
        (height - 12D) / ((this.rotation % 2 == 0) ? spanZ : spanX)) * zoom);
    this.ox = width / 2D + panX;
    this.oy = height / 2D + panY;
    this.pixels = new int[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        double[] world = world(x + 0.5D, y + 0.5D);
        int wx = (int) Math.floor(world[0]);
        int wz = (int) Math.floor(world[1]);
        int color = 0xFF182329;
        if (wx >= minX && wx < minX + spanX && wz >= minZ && wz < minZ + spanZ) {
          // Maps the world offset to a grid cell, clamped against rounding at the far edge. For
          // example, gridSize 64, spanX 128 and offset 100.3 give cell 50.
          int sx = Math.clamp((int) ((world[0] - minX) * gridSize / spanX), 0, gridSize - 1);
          int sz = Math.clamp((int) ((world[1] - minZ) * gridSize / spanZ), 0, gridSize - 1);
          int i = sz * gridSize + sx;
          // Alternates two greys per 16-block square, so unsampled ground still shows scale.
          color = ((wx >> 4) + (wz >> 4)) % 2 == 0 ? 0xFF374147 : 0xFF3B454B;
          if (known[i]) {
            // Neighbours are clamped at row and column 0, so edge cells compare with themselves
            // and get no slope from that side.
            int left = sz * gridSize + Math.max(0, sx - 1);
            int up = Math.max(0, sz - 1) * gridSize + sx;
            double slope = (known[left] ? heights[i] - heights[left] : 0)
                + (known[up] ? heights[i] - heights[up] : 0);
            // The brightness factor is clamped. A slope of 4 gives 1.22, capped to 1.18. A slope
            // of -2 gives 0.89.
            color = shade(colors[i], Math.clamp(1D + slope * 0.055D, 0.66D, 1.18D));
          }
          for (var p : parcels) {
            if (p.contains(wx, wz)) {
              int tint = p.free() ? 0xFF38E6FF : 0xFFFFAC45;
              // Parcel edges take the full tint, while interiors blend a quarter of it over the
              // terrain.
              color = blend(color, tint, p.edge(wx, wz) ? 1.0D : 0.25D);
              break;
            }
          }
          double boundary = Math.min(Math.min(world[0] - minX, minX + spanX - world[0]),
              Math.min(world[1] - minZ, minZ + spanZ - world[1]));
          // The distance to the area border, converted to pixels by scale, draws a gold frame
          // roughly one pixel thick at any zoom.
          if (boundary * scale < 1.25D) color = 0xFFD6B86D;
        }
        pixels[y * width + x] = color;
      }
    }
    for (var p : parcels) {
      // Polygon parcels are drawn as a closed loop. The modulo joins the last vertex back to the
      // first, and +0.5 targets block centres.
      if (p.shape() != null) {
        List<ParcelShape.Point> vs = p.shape().vertices;
        for (int i = 0; i < vs.size(); i++) {
          var v = vs.get(i);
          var t = vs.get((i + 1) % vs.size());
          double[] a = project(v.x() + 0.5D, v.z() + 0.5D, 0.0D);
          double[] b = project(t.x() + 0.5D, t.z() + 0.5D, 0.0D);
          line(a, b, p.free() ? 0xFF38E6FF : 0xFFFFAC45);
        }
      } else {
        double[] a = project(p.x1(), p.z1(), 0.0D);
        // The +1 makes the far block inclusive. A dark outline one pixel outside frames the
        // coloured one.
        double[] b = project(p.x2() + 1, p.z2() + 1, 0.0D);
        int x1 = (int) Math.floor(Math.min(a[0], b[0]));
        int y1 = (int) Math.floor(Math.min(a[1], b[1]));
        int x2 = (int) Math.ceil(Math.max(a[0], b[0])) - 1;
        int y2 = (int) Math.ceil(Math.max(a[1], b[1])) - 1;
        outline(x1 - 1, y1 - 1, x2 + 1, y2 + 1, 0xFF101820);
        outline(x1, y1, x2, y2, p.free() ? 0xFF38E6FF : 0xFFFFAC45);
      }
    }
  }

  private void line(double[] a, double[] b, int color) {
    // One step per pixel along the longer axis, capped at 8192. When steps is 0, a single point is
    // plotted.
    int steps = (int) Math.min(8192D, Math.ceil(Math.max(Math.abs(b[0] - a[0]),
        Math.abs(b[1] - a[1]))));
    for (int i = 0; i <= steps; i++) {
      double f = steps == 0 ? 0D : i / (double) steps;
      int x = (int) (a[0] + (b[0] - a[0]) * f);
      int y = (int) (a[1] + (b[1] - a[1]) * f);
      if (x >= 0 && x < width && y >= 0 && y < height) pixels[y * width + x] = color;
    }
  }

  private void outline(int x1, int y1, int x2, int y2, int color) {
    // Rectangles fully off the canvas are skipped. Others are clipped edge by edge.
    if (x2 < 0 || y2 < 0 || x1 >= width || y1 >= height) return;
    for (int x = Math.max(0, x1); x <= Math.min(width - 1, x2); x++) {
      if (y1 >= 0 && y1 < height) pixels[y1 * width + x] = color;
      if (y2 >= 0 && y2 < height) pixels[y2 * width + x] = color;
    }
    for (int y = Math.max(0, y1); y <= Math.min(height - 1, y2); y++) {
      if (x1 >= 0 && x1 < width) pixels[y * width + x1] = color;
      if (x2 >= 0 && x2 < width) pixels[y * width + x2] = color;
    }
  }

  private double[] world(double px, double py) {
    double u = (px - ox) / scale;
    double v = (py - oy) / scale;
    double dx = u, dz = v;
    switch (rotation) {
      case 1 -> { dx = v; dz = -u; }
      case 2 -> { dx = -u; dz = -v; }
      case 3 -> { dx = -v; dz = u; }
      default -> { }
    }
    // Rotated offsets are measured from the area's centre, matching project().
    return new double[] {minX + spanX / 2D + dx, minZ + spanZ / 2D + dz};
  }

  public double[] project(double wx, double wz, double unusedHeight) {
    double dx = wx - (minX + spanX / 2D);
    double dz = wz - (minZ + spanZ / 2D);
    double u = dx, v = dz;
    switch (rotation) {
      case 1 -> { u = -dz; v = dx; }
      case 2 -> { u = -dx; v = -dz; }
      case 3 -> { u = dz; v = -dx; }
      default -> { }
    }
    return new double[] {ox + u * scale, oy + v * scale};
  }

  /**
   * Returns 0 for pixels outside the canvas or area, and for ones not covered by any parcel.
   */
  public long pick(int x, int y) {
    if (x < 0 || y < 0 || x >= width || y >= height) return 0L;
    double[] world = world(x + 0.5D, y + 0.5D);
    int wx = (int) Math.floor(world[0]);
    int wz = (int) Math.floor(world[1]);
    if (wx < minX || wx >= minX + spanX || wz < minZ || wz >= minZ + spanZ) return 0L;
    for (var p : parcels) if (p.contains(wx, wz)) return p.id();
    return 0L;
  }

  private static int shade(int color, double factor) {
    // Each channel is scaled and capped at 255, and alpha is forced opaque.
    int r = Math.min(255, (int) (((color >> 16) & 255) * factor));
    int g = Math.min(255, (int) (((color >> 8) & 255) * factor));
    int b = Math.min(255, (int) ((color & 255) * factor));
    return 0xFF000000 | (r << 16) | (g << 8) | b;
  }

  /**
   * Linear mix per channel: f 0 keeps a's colour, and f 1 gives b's.
   */
  private static int blend(int a, int b, double f) {
    int r = (int) (((a >> 16) & 255) * (1D - f) + ((b >> 16) & 255) * f);
    int g = (int) (((a >> 8) & 255) * (1D - f) + ((b >> 8) & 255) * f);
    int v = (int) ((a & 255) * (1D - f) + (b & 255) * f);
    return 0xFF000000 | (r << 16) | (g << 8) | v;
  }
}
