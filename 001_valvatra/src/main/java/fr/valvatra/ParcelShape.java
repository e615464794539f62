/*
 * Validates a block polygon and rasterises it once into a bitmap of the integer cells it covers,
 * so later membership and overlap tests are bit lookups rather than geometry. The constructor
 * checks vertex count, bounding-box size, duplicate points, collinear fold-backs, crossing edges
 * and zero area, then fills the bitmap through inside, which uses on and cross. encode writes the
 * vertices as "x,z;x,z;..." and decode parses that text back. decode shares instances through a
 * bounded least-recently-used cache keyed by the exact text.
 */
package fr.valvatra;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/** Parcel polygon storage and geometry checks. */
public final class ParcelShape {
	public record Point(int x, int z) {}

	public final List<Point> vertices;
	public final int minX, minZ, maxX, maxZ;
	/**
	 * One bit per cell of the bounding box, stored row by row in z order, each row width cells
	 * long in x.
	 */
	private final BitSet cells;
	private final int width;

	public ParcelShape(List<Point> input) {
		if (input.size() < 3 || input.size() > 256) throw new IllegalArgumentException("Sélectionne entre 3 et 256 points.");
		vertices = List.copyOf(input);
		minX = input.stream().mapToInt(Point::x).min().orElseThrow();
		maxX = input.stream().mapToInt(Point::x).max().orElseThrow();
		minZ = input.stream().mapToInt(Point::z).min().orElseThrow();
		maxZ = input.stream().mapToInt(Point::z).max().orElseThrow();
		// Both box sides must be 2 to 512 and the box at most 65,536 cells, so 512 by 128 passes
		// while 512 by 129 fails; long arithmetic keeps the product exact.
		long w = (long)maxX - minX + 1L, h = (long)maxZ - minZ + 1L;
		if (w < 2L || h < 2L || w > 512L || h > 512L || w * h > 65_536L)
			throw new IllegalArgumentException("Contour trop grand : 512 blocs par côté et 65 536 blocs dans son emprise au maximum.");
		width = (int)w;

		// Reject duplicate vertices, edges folding back and crossing edges.
		if (new HashSet<>(input).size() != input.size())
			throw new IllegalArgumentException("Deux bornes occupent le même point.");
		long area = 0L;
		for (int i = 0, n = input.size(); i < n; i++) {
			Point a = input.get(i), b = input.get((i + 1) % n), c = input.get((i + 2) % n);
			// Shoelace sum, which is twice the signed area, over coordinates shifted by the
			// minimum corner; only whether it ends at zero is used.
			area += (long)(a.x - minX) * (b.z - minZ) - (long)(b.x - minX) * (a.z - minZ);
			long direction = cross(a, b, c);
			// For collinear a, b, c this dot product of b→a and b→c is positive when c lies back
			// toward a, so the contour reverses along one line; a straight continuation gives a
			// negative value.
			long back = (long)(a.x - b.x) * (c.x - b.x) + (long)(a.z - b.z) * (c.z - b.z);
			if (direction == 0L && back > 0L) throw new IllegalArgumentException("Le contour revient sur lui-même.");
			for (int j = i + 1; j < n; j++) {
				// Skips the edges that share a vertex with edge i: the next edge, and for i = 0
				// the closing edge from the last vertex. Those touch by construction and would
				// always be reported by intersects.
				if (j == i + 1 || (i == 0 && j == n - 1)) continue;
				if (intersects(a, b, input.get(j), input.get((j + 1) % n)))
					throw new IllegalArgumentException("Les côtés du contour ne doivent pas se croiser.");
			}
		}
		if (area == 0L) throw new IllegalArgumentException("Le contour doit entourer une surface.");
		// Every cell whose integer coordinates fall inside the polygon or on its boundary gets its
		// bit set.
		cells = new BitSet((int)(w * h));
		for (int z = minZ; z <= maxZ; z++) for (int x = minX; x <= maxX; x++)
			if (inside(input, x, z)) cells.set((z - minZ) * width + x - minX);
	}

	private static long cross(Point a, Point b, Point c) {
		return (long)(b.x - a.x) * (c.z - a.z) - (long)(b.z - a.z) * (c.x - a.x);
	}

	private static boolean on(Point a, Point b, Point p) {
		return cross(a, b, p) == 0L
				&& p.x >= Math.min(a.x, b.x) && p.x <= Math.max(a.x, b.x)
				&& p.z >= Math.min(a.z, b.z) && p.z <= Math.max(a.z, b.z);
	}

	/**
	 * Touching counts as crossing: an endpoint lying on the other segment returns true, otherwise
	 * both pairs of orientation signs must be strictly opposite.
	 */
	private static boolean intersects(Point a, Point b, Point c, Point d) {
		long c1 = cross(a, b, c), c2 = cross(a, b, d), c3 = cross(c, d, a), c4 = cross(c, d, b);
		return on(a, b, c) || on(a, b, d) || on(c, d, a) || on(c, d, b)
				|| ((c1 > 0L && c2 < 0L) || (c1 < 0L && c2 > 0L))
				&& ((c3 > 0L && c4 < 0L) || (c3 < 0L && c4 > 0L));
	}

	private static boolean inside(List<Point> ps, int x, int z) {
		boolean yes = false;
		// Points on an edge count as inside; otherwise even-odd ray casting.
		Point p = new Point(x, z);
		for (int i = 0, j = ps.size() - 1; i < ps.size(); j = i++) {
			Point a = ps.get(j), b = ps.get(i);
			if (on(a, b, p)) return true;
			// Toggles when the edge straddles row z (one end above z, the other at or below) and
			// crosses that row to the right of x; the straddle test ensures b.z differs from a.z,
			// so the division never divides by zero.
			if (a.z > z != b.z > z && x < (double)(b.x - a.x) * (z - a.z) / (b.z - a.z) + a.x) yes = !yes;
		}
		return yes;
	}

	public boolean contains(int x, int z) {
		// Cells outside the box return false before indexing; e.g. with minX 10, minZ 20 and width
		// 5, cell (12, 23) is bit 3*5+2 = 17.
		return x >= minX && x <= maxX && z >= minZ && z <= maxZ && cells.get((z - minZ) * width + x - minX);
	}

	/**
	 * Number of rasterised cells, boundary cells included, not the geometric area of the polygon.
	 */
	public long area() { return cells.cardinality(); }

	public int[] bounds() { return new int[] {minX, minZ, maxX, maxZ}; }

	/** True if a cell of this shape within the given box is also in other, or other is null. */
	public boolean overlaps(int x1, int z1, int x2, int z2, ParcelShape other) {
		// Iterates only the intersection of the given box with this shape's box; if they do not
		// meet, no loop runs and the result is false.
		for (int z = Math.max(minZ, z1); z <= Math.min(maxZ, z2); z++)
			for (int x = Math.max(minX, x1); x <= Math.min(maxX, x2); x++)
				if (contains(x, z) && (other == null || other.contains(x, z))) return true;
		return false;
	}

	public String encode() {
		StringJoiner s = new StringJoiner(";");
		for (Point p : vertices) s.add(p.x() + "," + p.z());
		return s.toString();
	}

	/**
	 * Access-ordered LinkedHashMap, so get refreshes an entry and the least recently used one is
	 * dropped once more than 256 are held; wrapped for synchronized access.
	 */
	private static final Map<String, ParcelShape> cache = Collections.synchronizedMap(
			new LinkedHashMap<String, ParcelShape>(64, 0.75f, true) {
				@Override protected boolean removeEldestEntry(Map.Entry<String, ParcelShape> e) { return size() > 256; }
			});

	public static ParcelShape decode(String text) {
		// Null or blank text yields null rather than a shape.
		if (text == null || text.isBlank()) return null;
		ParcelShape cached = cache.get(text);
		if (cached != null) return cached;
		List<Point> points = new ArrayList<>();
		// A part without a comma or with non-numeric values throws from the index or parseInt, and
		// an invalid polygon throws from the constructor; nothing is cached in those cases.
		for (String part : text.split(";")) {
			String[] xy = part.split(",");
			points.add(new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
		}
		ParcelShape shape = new ParcelShape(points);
		cache.put(text, shape);
		return shape;
	}

	/**
	 * A null or blank encoding counts as containing every cell.
	 */
	public static boolean contains(String encoded, int x, int z) {
		ParcelShape shape = decode(encoded);
		return shape == null || shape.contains(x, z);
	}
}
