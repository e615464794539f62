/*
 * Turns a pan-and-zoom map view into an ARGB pixel buffer. View converts between screen pixels and
 * world coordinates, lod and visible pick the tile level and the tiles around the view centre, and
 * terrain samples those tiles at each pixel, drawing a checkerboard where none is available. Area
 * outlines are drawn over the same buffer through line, which clips each segment before walking
 * it. contains tests whether a world point falls inside an area polygon, and no method keeps state
 * between calls.
 */
package fr.valvatra.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class KingdomMapRaster {
    private KingdomMapRaster() {}

    /**
     * x and z are the world point at the screen centre and scale is pixels per world unit; with
     * x=100, scale=2 and width=200, worldX(150) is 125 and pixelX(125) gives 150 back.
     */
    public record View(double x, double z, double scale, int width, int height) {
        public double worldX(double px) { return x + (px - width / 2.0) / scale; }
        public double worldZ(double py) { return z + (py - height / 2.0) / scale; }
        public int pixelX(double wx) { return (int) Math.round((wx - x) * scale + width / 2.0); }
        public int pixelZ(double wz) { return (int) Math.round((wz - z) * scale + height / 2.0); }
        /**
         * Dragging by dx pixels moves the centre by -dx/scale world units, so the content follows
         * the pointer; the centre stays within plus or minus WORLD_LIMIT.
         */
        public View pan(double dx, double dz) {
            return new View(Math.clamp(x - dx / scale, -KingdomMapData.WORLD_LIMIT, KingdomMapData.WORLD_LIMIT), Math.clamp(z - dz / scale, -KingdomMapData.WORLD_LIMIT, KingdomMapData.WORLD_LIMIT), scale, width, height);
        }
        /**
         * Each step multiplies scale by 1.3, at most four steps per call, with scale kept between
         * 0.015 and 6.0; the new centre is chosen so the world point under (px, py) stays under
         * that pixel.
         */
        public View zoom(double steps, double px, double py) {
            double next = Math.clamp(scale * Math.pow(1.3, Math.clamp(steps, -4, 4)), 0.015, 6.0);
            double cx = worldX(px) - (px - width / 2.0) / next;
            double cz = worldZ(py) - (py - height / 2.0) / next;
            return new View(Math.clamp(cx, -KingdomMapData.WORLD_LIMIT, KingdomMapData.WORLD_LIMIT), Math.clamp(cz, -KingdomMapData.WORLD_LIMIT, KingdomMapData.WORLD_LIMIT), next, width, height);
        }
    }

    /** Premier LOD dont la tuile couvre au moins 180 pixels à l'écran, sinon le dernier. */
    public static int lod(View view, KingdomMapData.Settings settings) {
        int lod = 1;
        while (lod < settings.lodCount() && Math.min(settings.spanX(lod), settings.spanZ(lod)) * view.scale < 180.0) lod++;
        return lod;
    }

    public static List<KingdomMapData.TileKey> visible(String map, View view, KingdomMapData.Settings settings) {
        int lod = lod(view, settings);
        int sx = settings.spanX(lod), sz = settings.spanZ(lod);
        // The 32 nearest tiles lie within 32 columns and rows of the centre tile, so the tiles
        // farther out are never listed.
        int cx = (int) Math.floor(view.x / sx), cz = (int) Math.floor(view.z / sz);
        // The range is also cut to the tile columns and rows under the first and last pixels, so
        // tiles fully off screen are not listed.
        int minX = Math.max(cx - 32, (int) Math.floor(view.worldX(0) / sx)), maxX = Math.min(cx + 32, (int) Math.floor(view.worldX(view.width - 1) / sx));
        int minZ = Math.max(cz - 32, (int) Math.floor(view.worldZ(0) / sz)), maxZ = Math.min(cz + 32, (int) Math.floor(view.worldZ(view.height - 1) / sz));
        ArrayList<KingdomMapData.TileKey> keys = new ArrayList<>();
        for (int z = minZ; z <= maxZ; z++) for (int x = minX; x <= maxX; x++) keys.add(new KingdomMapData.TileKey(map, lod, x, z));
        // Sorts tiles by the squared distance from their centre to the view centre, so callers
        // reach the middle of the screen first; at most the 32 nearest are kept.
        keys.sort(Comparator.comparingDouble(k -> Math.pow((k.x() + 0.5) * sx - view.x, 2) + Math.pow((k.z() + .5) * sz - view.z, 2)));
        // subList returns a view of the sorted list rather than a copy.
        return keys.size() > 32 ? keys.subList(0, 32) : keys;
    }

    public static int[] terrain(String map, View view, KingdomMapData.Settings settings, Map<KingdomMapData.TileKey, KingdomMapData.Tile> tiles) {
        // Rejects buffers larger than 1024 by 768, a non-finite centre, or a scale outside the
        // range zoom produces, before any allocation.
        if (view.width < 1 || view.height < 1 || view.width > 1024 || view.height > 768 || !KingdomMapData.finite(view.x) || !KingdomMapData.finite(view.z) || view.scale < 0.015 || view.scale > 6)
            throw new IllegalArgumentException("Vue de carte invalide");
        int[] pixels = new int[view.width * view.height];
        // mult converts a world offset inside a tile into the units passed to the tile's sample
        // method.
        int lod = lod(view, settings), mult = settings.multiplier(lod), spanX = settings.spanX(lod), spanZ = settings.spanZ(lod);
        HashMap<KingdomMapData.TileKey, KingdomMapData.Tile> visible = new HashMap<>();
        // Only loaded tiles that are also in the visible list are sampled; a loaded tile outside
        // that list is drawn as missing.
        for (KingdomMapData.TileKey key : visible(map, view, settings)) { var tile = tiles.get(key); if (tile != null) visible.put(key, tile); }
        for (int py = 0; py < view.height; py++) {
            // Pixels are sampled at their centres, and the row's tile index and local z are
            // computed once per row.
            double wz = view.worldZ(py + 0.5);
            int tz = (int) Math.floor(wz / spanZ); double localZ = (wz - (double) tz * spanZ) / mult;
            for (int px = 0; px < view.width; px++) {
                double wx = view.worldX(px + 0.5);
                // floor rather than a cast keeps negative coordinates in the right tile: wx = -10
                // with spanX 64 gives tile -1 and local offset 54.
                int tx = (int) Math.floor(wx / spanX);
                var tile = visible.get(new KingdomMapData.TileKey(map, lod, tx, tz));
                // Damier de 16 pixels là où aucune tuile n'est chargée
                pixels[py * view.width + px] = tile == null ? ((px / 16 + py / 16) & 1) == 0 ? 0xFF18232B : 0xFF1B2830 : tile.sample((wx - (double) tx * spanX) / mult, localZ);
            }
        }
        return pixels;
    }

    /** Tracé de segment (Bresenham) après découpage à la zone de pixels. */
    public static void line(int[] pixels, int width, int height, double x0, double y0, double x1, double y1, int color) {
        double[] p = {x0, y0, x1, y1};
        if (!clip(p, width, height)) return;
        // Clipped endpoints lie inside the buffer, so the rounded values are valid pixel
        // coordinates.
        int x = (int) Math.round(p[0]), y = (int) Math.round(p[1]), xx = (int) Math.round(p[2]), yy = (int) Math.round(p[3]);
        // dy is kept negative so a single error term and loop handle every direction of the
        // segment.
        int dx = Math.abs(xx - x), sx = x < xx ? 1 : -1, dy = -Math.abs(yy - y), sy = y < yy ? 1 : -1, error = dx + dy;
        // The cap is above the longest clipped segment, which needs at most max(width, height)
        // steps.
        for (int step = 0; step < width + height + 2; step++) {
            if (x >= 0 && y >= 0 && x < width && y < height) pixels[y * width + x] = color;
            if (x == xx && y == yy) break;
            int twice = error * 2; if (twice >= dy) { error += dy; x += sx; } if (twice <= dx) { error += dx; y += sy; }
        }
    }

    /** Découpage de Liang-Barsky ; renvoie false si le segment est entièrement hors zone. */
    private static boolean clip(double[] p, int width, int height) {
        double dx = p[2] - p[0], dy = p[3] - p[1], lo = 0, hi = 1;
        // Each index is one edge: left, right, top, bottom; a negative test means the segment
        // enters across that edge and raises lo, a positive one means it leaves and lowers hi.
        double[] tests = {-dx, dx, -dy, dy}, q = {p[0], width - 1 - p[0], p[1], height - 1 - p[1]};
        for (int i = 0; i < 4; i++) {
            // A segment parallel to an edge is rejected only when it lies outside that edge.
            if (tests[i] == 0) { if (q[i] < 0) return false; continue; }
            double r = q[i] / tests[i];
            if (tests[i] < 0) lo = Math.max(lo, r); else hi = Math.min(hi, r);
            if (lo > hi) return false;
        }
        // Both endpoints are rebuilt from the original start point, so the start must be saved
        // before p is overwritten.
        double x = p[0], y = p[1]; p[0] = x + lo * dx; p[1] = y + lo * dy; p[2] = x + hi * dx; p[3] = y + hi * dy; return true;
    }

    public static void areas(int[] pixels, View view, String world, List<KingdomMapData.Area> areas) {
        for (var area : areas) {
            if (!area.world().equals(world)) continue;
            // Capital and plot get their own colours; any other kind uses the third.
            int color = area.kind().equals("capital") ? 0xFFF6C967 : area.kind().equals("plot") ? 0xFF80B6CE : 0xFF65D79B;
            var points = area.points();
            for (int i = 0; i < points.size(); i++) {
                // The modulo joins the last point back to the first, closing the outline.
                var a = points.get(i); var b = points.get((i + 1) % points.size());
                // Same transform as View.pixelX but unrounded, so clipping works on exact
                // positions.
                line(pixels, view.width, view.height, (a.x() - view.x) * view.scale + view.width / 2.0, (a.z() - view.z) * view.scale + view.height / 2.0, (b.x() - view.x) * view.scale + view.width / 2.0, (b.z() - view.z) * view.scale + view.height / 2.0, color);
            }
        }
    }

    /** Test point-dans-polygone par parité des croisements. */
    public static boolean contains(KingdomMapData.Area area, double x, double z) {
        boolean inside = false; var p = area.points();
        // j trails i, starting at the last point, so every edge including the closing one is
        // tested once; each edge that straddles z and crosses right of x flips inside.
        for (int i = 0, j = p.size() - 1; i < p.size(); j = i++)
            if (p.get(i).z() > z != p.get(j).z() > z && x < (p.get(j).x() - p.get(i).x()) * (z - p.get(i).z()) / (p.get(j).z() - p.get(i).z()) + p.get(i).x()) inside = !inside;
        return inside;
    }
}
