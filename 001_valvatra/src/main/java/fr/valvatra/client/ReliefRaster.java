/*
 * Renders an n×n grid of terrain heights as an isometric view into an ARGB pixel array, and
 * records for each pixel the world block it shows. The constructor does all the drawing: it finds
 * the height range of known cells, derives scale and origin from it, then draws each cell as a
 * prism with two shaded side faces and a top face. world and vertex map grid corners to world and
 * screen positions under one of four rotations, and project maps world points onto the same
 * screen. triangle fills pixels and tints top faces inside parcels, and pick reads the stored
 * world coordinates back to find the parcel under a pixel.
 */
package fr.valvatra.client;

import fr.valvatra.ParcelShape;

import java.util.Arrays;
import java.util.List;

/** Rendu isométrique du relief, avec surlignage des parcelles sur les faces supérieures. */
public final class ReliefRaster
{
    /**
     * A parcel in world block coordinates with inclusive bounds, optionally narrowed by a shape;
     * free selects the highlight tint.
     */
    public record Parcel(long id, int x1, int z1, int x2, int z2, boolean free,
            ParcelShape shape)
    {
        /**
         * Builds a plain rectangle with no shape, so contains tests only the bounds.
         */
        public Parcel(long id, int x1, int z1, int x2, int z2, boolean free)
        {
            this(id, x1, z1, x2, z2, free, null);
        }

        public boolean contains(int x, int z)
        {
            // Bounds are inclusive, so x1 = x2 = 5 covers exactly column 5; the shape is asked
            // only once the point is inside the bounds.
            return x >= x1 && x <= x2 && z >= z1 && z <= z2
                    && (shape == null || shape.contains(x, z));
        }

        public boolean edge(int x, int z)
        {
            // A block is on the edge when it is inside and at least one of its four side
            // neighbours is not, so a parcel one block wide is all edge.
            return contains(x, z)
                    && (!contains(x - 1, z) || !contains(x + 1, z)
                            || !contains(x, z - 1) || !contains(x, z + 1));
        }
    }

    public final int width, height;
    public final int[] pixels;
    /**
     * Block coordinates per pixel, in the same row-major order as pixels; Integer.MIN_VALUE marks
     * pixels no triangle covered.
     */
    public final int[] worldX, worldZ;
    /**
     * Cells per side of the input grids; heights, colors and known are indexed j * n + i.
     */
    private final int n;
    private final int minX, minZ, spanX, spanZ, rotation;
    /**
     * Floor height shared by every prism, four below the lowest known height, so even the lowest
     * cell shows some side face.
     */
    private final int base;
    /**
     * step is world blocks per cell on the wider axis; scale is pixels per cell unit after zoom.
     */
    private final double scale, step;
    private final double ox, oy;
    private final List<Parcel> parcels;

    public ReliefRaster(int width, int height, int n, int minX, int minZ,
            int spanX, int spanZ, int[] heights, int[] colors, boolean[] known,
            List<Parcel> parcels, int rotation, double zoom, double panX,
            double panY)
    {
        this.width = width;
        this.height = height;
        this.n = n;
        this.minX = minX;
        this.minZ = minZ;
        this.spanX = spanX;
        this.spanZ = spanZ;
        // floorMod keeps the rotation in 0..3 even for negative input: -1 becomes 3.
        this.rotation = Math.floorMod(rotation, 4);
        this.parcels = parcels;
        pixels = new int[width * height];
        worldX = new int[pixels.length];
        worldZ = new int[pixels.length];
        Arrays.fill(pixels, 0xFF202B30);
        Arrays.fill(worldX, Integer.MIN_VALUE);
        Arrays.fill(worldZ, Integer.MIN_VALUE);
        int low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
        for (int i = 0; i < heights.length; i++)
            if (known[i])
            {
                low = Math.min(low, heights[i]);
                high = Math.max(high, heights[i]);
            }
        // With no known cell the sentinels are replaced by 0, so the height terms below stay
        // finite.
        if (low == Integer.MAX_VALUE)
        {
            low = 0;
            high = 0;
        }
        base = low - 4;
        // Example: spanX 256, spanZ 128, n 64 gives step 4, and a height difference divided by
        // step is expressed in cells.
        step = Math.max(spanX, spanZ) / (double) n;
        // Takes the tighter of two fits: the diamond is 2n cells wide against width minus 20, and
        // n rows plus the relief lift (0.8 cell per step of height) against height minus 18; zoom
        // then scales the result.
        scale = Math.min((width - 20) / (2.0 * n),
                (height - 18) / (n + (high - base) / step * 0.8)) * zoom;
        ox = width / 2.0 + panX;
        // Centres the grid plus its relief lift vertically, then shifts by the pan.
        oy = (height - n * scale + (high - base) / step * scale * 0.8) / 2 + panY;
        // Parcours par diagonales : les cases les plus proches sont dessinées en dernier.
        for (int diag = 0; diag < 2 * n - 1; diag++)
            for (int u = 0; u < n; u++)
            {
                // Cells on one diagonal satisfy u + v = diag; values of u that put v outside the
                // grid are skipped.
                int v = diag - u;
                if (v < 0 || v >= n)
                    continue;
                // The cell centre goes through the rotation to world space and back to data
                // indices; the clamp absorbs rounding at the far border.
                double[] center = world(u + 0.5, v + 0.5);
                int i = Math.clamp((int) ((center[0] - minX) * n / spanX),
                        0, n - 1);
                int j = Math.clamp((int) ((center[1] - minZ) * n / spanZ),
                        0, n - 1);
                int idx = j * n + i;
                // Unknown cells are drawn flat at the lowest known height in a two-tone checker
                // pattern.
                int y = known[idx] ? heights[idx] : low;
                int color = known[idx] ? colors[idx] : (u + v) % 2 == 0
                        ? 0xFF465057 : 0xFF424B52;
                V a = vertex(u, v, y), b = vertex(u + 1, v, y),
                        c = vertex(u + 1, v + 1, y), d = vertex(u, v + 1, y);
                V bc = vertex(u + 1, v, base), cc = vertex(u + 1, v + 1, base),
                        dc = vertex(u, v + 1, base);
                // Right face at 55% brightness, then front face at 72%, then the top last so it
                // covers their overlap; only the top receives parcel tints.
                quad(b, bc, cc, c, shade(color, 0.55), false);
                quad(d, c, cc, dc, shade(color, 0.72), false);
                quad(a, b, c, d, color, true);
            }
    }

    /**
     * Maps grid position (u, v), in cells, to world x and z for the current rotation; with
     * rotation 1, (0, 0) maps to (minX, minZ + spanZ).
     */
    private double[] world(double u, double v)
    {
        double x, z;
        switch (rotation)
        {
            case 1 -> {
                x = v;
                z = n - u;
            }
            case 2 -> {
                x = n - u;
                z = n - v;
            }
            case 3 -> {
                x = n - v;
                z = u;
            }
            default -> {
                x = u;
                z = v;
            }
        }
        return new double[]{minX + x * spanX / n, minZ + z * spanZ / n};
    }

    /**
     * Screen position plus world position of a corner; triangle interpolates the world part across
     * each pixel.
     */
    private record V(double x, double y, double wx, double wz)
    {
    }

    private V vertex(double u, double v, double y)
    {
        double[] world = world(u, v);
        // Isometric projection: u - v sets x, (u + v) / 2 sets y, and height above base, in cells,
        // lifts the point by 0.8 cell each.
        return new V(ox + (u - v) * scale, oy + (u + v) * scale * 0.5 - (y - base) / step * scale * 0.8,
                world[0], world[1]);
    }

    /**
     * Undoes the rotation used by world so a world point lands where that spot of the relief is
     * drawn; for rotation 1, u = n - z and v = x invert x = v, z = n - u.
     */
    public double[] project(double wx, double wz, double y)
    {
        double x = (wx - minX) * n / spanX, z = (wz - minZ) * n / spanZ;
        double u = x, v = z;
        switch (rotation)
        {
            case 1:
                u = n - z;
                v = x;
                break;
            case 2:
                u = n - x;
                v = n - z;
                break;
            case 3:
                u = z;
                v = n - x;
                break;
            default:
                break;
        }
        V a = vertex(u, v, y);
        return new double[]{a.x, a.y};
    }

    private void quad(V a, V b, V c, V d, int color, boolean top)
    {
        triangle(a, b, c, color, top);
        triangle(a, c, d, color, top);
    }

    /**
     * Barycentric fill; denominator is twice the signed area, and near-zero triangles are skipped
     * to avoid dividing by it.
     */
    private void triangle(V a, V b, V c, int color, boolean top)
    {
        double denominator = (b.y - c.y) * (a.x - c.x)
                + (c.x - b.x) * (a.y - c.y);
        if (Math.abs(denominator) < 1e-5)
            return;
        // The bounding box is clipped to the raster, so off-screen parts cost nothing.
        int x1 = Math.max(0, (int) Math.floor(Math.min(a.x, Math.min(b.x, c.x))));
        int x2 = Math.min(width - 1, (int) Math.ceil(Math.max(a.x, Math.max(b.x, c.x))));
        int y1 = Math.max(0, (int) Math.floor(Math.min(a.y, Math.min(b.y, c.y))));
        int y2 = Math.min(height - 1, (int) Math.ceil(Math.max(a.y, Math.max(b.y, c.y))));
        for (int y = y1; y <= y2; y++)
            for (int x = x1; x <= x2; x++)
            {
                // Coordonnées barycentriques du centre du pixel.
                double p = ((b.y - c.y) * (x + 0.5 - c.x)
                        + (c.x - b.x) * (y + 0.5 - c.y)) / denominator;
                double q = ((c.y - a.y) * (x + 0.5 - c.x)
                        + (a.x - c.x) * (y + 0.5 - c.y)) / denominator;
                double r = 1 - p - q;
                // A pixel is inside only when all three weights are non-negative; dividing by the
                // signed denominator makes this hold for either winding.
                if (p < 0 || q < 0 || r < 0)
                    continue;
                // Flooring the interpolated coordinate gives the block; later triangles overwrite
                // both colour and coordinates of earlier ones.
                int wx = (int) Math.floor(p * a.wx + q * b.wx + r * c.wx);
                int wz = (int) Math.floor(p * a.wz + q * b.wz + r * c.wz);
                int rgb = color;
                if (top)
                    for (Parcel plot : parcels)
                        if (plot.contains(wx, wz))
                        {
                            boolean edge = plot.edge(wx, wz);
                            int tint = plot.free ? 0xFFBBDC72 : 0xFFE2AF54;
                            // Edge blocks take the solid tint; interior blocks are 32% tint over
                            // the terrain colour.
                            rgb = edge ? tint : blend(rgb, tint, 0.32);
                            break;
                        }
                int at = y * width + x;
                pixels[at] = rgb;
                worldX[at] = wx;
                worldZ[at] = wz;
            }
    }

    /**
     * Linear mix per channel with alpha forced opaque: amount 0 returns a's colour, 1 returns b's.
     */
    private static int blend(int a, int b, double amount)
    {
        int r = (int) (((a >> 16) & 255) * (1 - amount) + ((b >> 16) & 255) * amount);
        int g = (int) (((a >> 8) & 255) * (1 - amount) + ((b >> 8) & 255) * amount);
        int v = (int) ((a & 255) * (1 - amount) + (b & 255) * amount);
        return 0xFF000000 | (r << 16) | (g << 8) | v;
    }

    /**
     * Mixes from black, so value 0.55 keeps 55% of each channel.
     */
    private static int shade(int color, double value)
    {
        return blend(0xFF000000, color, value);
    }

    /**
     * Returns the id of the first parcel containing the block stored under the pixel, or 0 outside
     * the raster or when no parcel matches.
     */
    public long pick(int x, int y)
    {
        if (x < 0 || y < 0 || x >= width || y >= height)
            return 0;
        int at = y * width + x;
        for (Parcel p : parcels)
            if (p.contains(worldX[at], worldZ[at]))
                return p.id;
        return 0;
    }
}
