/*
 * Fetches kingdom map data over HTTP from one fixed origin and turns it into bounded records: a
 * JSON snapshot of maps, players and areas, per-map tile settings, and shaded tile pixels.
 * tilePath and settingsPath build request paths, fetch downloads them under a byte cap through
 * read, and the bytes then go to snapshot, settings or tile. snapshot drops invalid entries, while
 * settings and tile throw IOException. Worker runs such tasks on two daemon threads and stops
 * starting them once closed.
 */
package fr.valvatra.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Size-limited parsers for the map's JSON and tile images, and fetching from a fixed origin.
 */
public final class KingdomMapData {
	/**
	 * Every fetch prefixes its path with this origin.
	 */
	static final String ORIGIN = "https://kingdom-map.example";
	static final int JSON_LIMIT = 2 * 1024 * 1024;
	/**
	 * fetch rejects any limit above TILE_LIMIT.
	 */
	static final int TILE_LIMIT = 4 * 1024 * 1024;
	/**
	 * Coordinates with a magnitude beyond this are treated as invalid by finite.
	 */
	static final double WORLD_LIMIT = 30_000_000;

	public record MapInfo(String id, String world, String name) {
	}

	public record Player(String id, String name, String world, double x, double z) {
	}

	public record Point(double x, double z) {
	}

	public record Area(String name, String kind, String world, List<Point> points) {
	}

	public record Snapshot(List<MapInfo> maps, List<Player> players, List<Area> areas) {
	}

	public record Settings(int tileX, int tileZ, int lodFactor, int lodCount, double startX, double startZ) {
		static final Settings DEFAULT = new Settings(500, 500, 5, 3, 0, 0);

		int multiplier(int lod) {
			// Computes lodFactor^(lod-1). With factor 5 and lod 3 this is 25, so spanX becomes 500
			// × 25 = 12,500 blocks.
			return (int) Math.pow(lodFactor, lod - 1);
		}

		int spanX(int lod) {
			return tileX * multiplier(lod);
		}

		int spanZ(int lod) {
			return tileZ * multiplier(lod);
		}
	}

	public record TileKey(String map, int lod, int x, int z) {
	}

	public record Tile(int width, int height, int[] pixels) {
		int sample(double localX, double localZ) {
			// Floors, then clamps to the tile edges, so out-of-range or negative positions sample
			// the nearest edge pixel; pixels are stored row by row.
			int x = Math.clamp((int) Math.floor(localX), 0, width - 1), z = Math.clamp((int) Math.floor(localZ), 0, height - 1);
			return pixels[z * width + x];
		}
	}

	private KingdomMapData() {
	}

	public static Snapshot snapshot(byte[] bytes) throws IOException {
		JsonObject root = object(bytes);
		ArrayList<MapInfo> maps = new ArrayList<>();
		// Caps the input at 32 maps, 512 players, 4,096 areas and 256 points per area, and skips
		// non-object entries.
		for (JsonElement value : array(root, "maps", 32)) {
			if (!value.isJsonObject()) continue;
			JsonObject entry = value.getAsJsonObject();
			String id = string(entry, "id", 64), world = string(entry, "world", 96);
			if (validMapId(id) && !world.isEmpty()) maps.add(new MapInfo(id, world, string(entry, "name", 80)));
		}
		ArrayList<Player> players = new ArrayList<>();
		for (JsonElement value : array(root, "players", 512)) {
			if (!value.isJsonObject()) continue;
			JsonObject entry = value.getAsJsonObject();
			double x = coordinate(entry, "x"), z = coordinate(entry, "z");
			// Players need finite, in-range coordinates; missing text fields become empty strings.
			if (Double.isFinite(x) && Double.isFinite(z)) players.add(new Player(string(entry, "id", 80),
					string(entry, "name", 64), string(entry, "world", 96), x, z));
		}
		ArrayList<Area> areas = new ArrayList<>();
		for (JsonElement value : array(root, "areas", 4096)) {
			if (!value.isJsonObject()) continue;
			JsonObject entry = value.getAsJsonObject();
			ArrayList<Point> points = new ArrayList<>();
			for (JsonElement point : array(entry, "points", 256)) {
				if (!point.isJsonObject()) continue;
				double x = coordinate(point.getAsJsonObject(), "x"), z = coordinate(point.getAsJsonObject(), "z");
				if (Double.isFinite(x) && Double.isFinite(z)) points.add(new Point(x, z));
			}
			// With fewer than three valid points, the area falls back to a rectangle from its
			// inclusive block bounds. The max edges get +1 so the last block is covered, e.g. minX
			// 0 and maxX 9 give edges 0 and 10.
			if (points.size() < 3) {
				points.clear();
				double x = coordinate(entry, "minX"), z = coordinate(entry, "minZ");
				double maxX = coordinate(entry, "maxX"), maxZ = coordinate(entry, "maxZ");
				if (Double.isFinite(x) && Double.isFinite(z) && Double.isFinite(maxX) && Double.isFinite(maxZ)
						&& x <= maxX && z <= maxZ && maxX < WORLD_LIMIT && maxZ < WORLD_LIMIT) {
					points.add(new Point(x, z)); points.add(new Point(maxX + 1, z));
					points.add(new Point(maxX + 1, maxZ + 1)); points.add(new Point(x, maxZ + 1));
				}
			}
			// Areas with neither a usable polygon nor a rectangle are dropped.
			if (points.size() >= 3) areas.add(new Area(string(entry, "name", 100), string(entry, "kind", 24),
					string(entry, "world", 96), List.copyOf(points)));
		}
		return new Snapshot(List.copyOf(maps), List.copyOf(players), List.copyOf(areas));
	}

	public static Settings settings(byte[] bytes) throws IOException {
		JsonObject root = object(bytes), low = root.getAsJsonObject("lowres");
		if (low == null) throw new IOException("Réglages de carte absents");
		JsonArray size = low.getAsJsonArray("tileSize");
		if (size == null || size.size() != 2) throw new IOException("Taille de carte invalide");
		try {
			int x = size.get(0).getAsInt(), z = size.get(1).getAsInt();
			int factor = low.get("lodFactor").getAsInt(), count = low.get("lodCount").getAsInt();
			// Tile sizes must be 2..1024, the factor 1..8 and the count 1..4, and the largest span
			// must stay at or below 1,000,000. For example, 500 with factor 5 and count 3 gives
			// 12,500, which passes.
			if (x < 2 || z < 2 || x > 1024 || z > 1024 || factor < 1 || factor > 8 || count < 1 || count > 4
					|| (long) Math.max(x, z) * (long) Math.pow(factor, count - 1) > 1_000_000) {
				throw new IOException("Taille de carte excessive");
			}
			double sx = 0, sz = 0;
			JsonArray start = root.getAsJsonArray("startPos");
			// startPos is optional, and values beyond WORLD_LIMIT reset both coordinates to 0.
			if (start != null && start.size() == 2) {sx = start.get(0).getAsDouble(); sz = start.get(1).getAsDouble();}
			if (!finite(sx) || !finite(sz)) {sx = 0; sz = 0;}
			return new Settings(x, z, factor, count, sx, sz);
		} catch (RuntimeException error) {
			// Missing or mistyped fields surface as one IOException.
			throw new IOException("Réglages de carte invalides", error);
		}
	}

	public static Tile tile(byte[] bytes, Settings settings, int lod) throws IOException {
		// Checks the PNG signature and a minimum of 24 bytes, so the IHDR width and height at
		// offsets 16 and 20 can be read before decoding.
		if (bytes.length > TILE_LIMIT || bytes.length < 24 || bytes[0] != (byte) 0x89 || bytes[1] != 'P'
				|| bytes[2] != 'N' || bytes[3] != 'G') throw new IOException("Image de carte invalide");
		int w = integer(bytes, 16), h = integer(bytes, 20);
		// The image holds colour in its top half and metadata in its bottom half. With the default
		// 500 tile size it must be 501×1002.
		int expectedW = settings.tileX + 1, expectedH = (settings.tileZ + 1) * 2;
		if (w != expectedW || h != expectedH || w <= 0 || h <= 0 || (long) w * h > 2_200_000L)
			throw new IOException("Dimensions de carte invalides");
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		if (image == null || image.getWidth() != w || image.getHeight() != h) throw new IOException("Carte illisible");
		int half = h / 2;
		int[] color = image.getRGB(0, 0, w, half, null, 0, w), meta = image.getRGB(0, half, w, half, null, 0, w);
		double scale = settings.multiplier(lod);
		for (int z = 0; z < half; z++) {
			for (int x = 0; x < w; x++) {
				int at = z * w + x, pixel = color[at];
				// Transparent pixels become an opaque dark fill.
				if (pixel >>> 24 == 0) {color[at] = 0xFF111A22; continue;}
				int height = height(meta[at]);
				int hx = height(meta[z * w + Math.min(x + 1, w - 1)]);
				int hz = height(meta[Math.min(z + 1, half - 1) * w + x]);
				// Shades by the height drops to the right and below neighbours (repeating the edge
				// pixel), scaled down by the LOD multiplier and clamped to -51..+10. At scale 1,
				// heights 70 vs 68 and 69 give 0.18, clamped to 0.04, so +10; heights 60 vs 62 and
				// 64 give -0.36, clamped to -0.20, so -51.
				int shade = (int) Math.round(Math.clamp(((height - hx) + (height - hz)) / scale * 0.06, -0.20, 0.04) * 255);
				color[at] = 0xFF000000 | Math.clamp((pixel >>> 16 & 255) + shade, 0, 255) << 16
						| Math.clamp((pixel >>> 8 & 255) + shade, 0, 255) << 8 | Math.clamp((pixel & 255) + shade, 0, 255);
			}
		}
		// The tile keeps only the colour rows, so its height is half the image height.
		return new Tile(w, half, color);
	}

	/**
	 * Reads the low 16 bits; values of 32768 and above become negative, e.g. 65534 gives -1.
	 */
	static int height(int meta) {int value = meta & 0xFFFF; return value >= 32768 ? -(65535 - value) : value;}

	static int integer(byte[] bytes, int at) {
		// Reads a big-endian 32-bit integer.
		return (bytes[at] & 255) << 24 | (bytes[at + 1] & 255) << 16 | (bytes[at + 2] & 255) << 8 | bytes[at + 3] & 255;
	}

	static boolean finite(double value) {return Double.isFinite(value) && Math.abs(value) <= WORLD_LIMIT;}

	static boolean validMapId(String id) {return id.matches("[a-zA-Z0-9_-]{1,64}");}

	public static String tilePath(TileKey key) {
		// Takes the absolute value of a long so that Integer.MIN_VALUE cannot stay negative; LOD
		// must be 1..4.
		if (!validMapId(key.map) || key.lod < 1 || key.lod > 4 || Math.abs((long) key.x) > 30_000_000L || Math.abs((long) key.z) > 30_000_000L)
			throw new IllegalArgumentException("Coordonnées de carte invalides");
		// Splits the coordinates into one directory per digit and drops z's trailing slash. For
		// example, map m, lod 1, x 12 and z -3 give /api/carte/view/maps/m/tiles/1/x1/2/z-3.png.
		return "/api/carte/view/maps/" + key.map + "/tiles/" + key.lod + "/x" + digits(key.x) + "z"
				+ digits(key.z).substring(0, digits(key.z).length() - 1) + ".png";
	}

	private static String digits(int value) {
		StringBuilder s = new StringBuilder(); if (value < 0) s.append('-');
		for (char digit : Long.toString(Math.abs((long) value)).toCharArray()) s.append(digit).append('/');
		return s.toString();
	}

	static String settingsPath(String map) {
		if (!validMapId(map)) throw new IllegalArgumentException("Carte invalide");
		return "/api/carte/view/maps/" + map + "/settings.json";
	}

	static byte[] read(InputStream input, int limit) throws IOException {
		try (InputStream stream = input; ByteArrayOutputStream output = new ByteArrayOutputStream(Math.min(limit, 65536))) {
			byte[] buffer = new byte[8192]; int n;
			while ((n = input.read(buffer)) != -1) {
				// Written as size > limit - n to avoid int overflow. With limit 10, size 8 and n
				// 4, 8 > 6 rejects the read.
				if (output.size() > limit - n) throw new IOException("Carte trop volumineuse");
				output.write(buffer, 0, n);
			}
			return output.toByteArray();
		}
	}

	public static byte[] fetch(String path, int limit) throws IOException {
		// Accepts only /api/carte paths without ".." or a query, with a limit from 1 to
		// TILE_LIMIT.
		if (!path.startsWith("/api/carte") || path.contains("..") || path.contains("?") || limit < 1 || limit > TILE_LIMIT)
			throw new IOException("Adresse de carte invalide");
		HttpURLConnection connection = (HttpURLConnection) URI.create(ORIGIN + path).toURL().openConnection();
		// Redirects are not followed, so every request stays on ORIGIN, and an uncompressed body
		// is requested.
		connection.setConnectTimeout(3_500); connection.setReadTimeout(5_000); connection.setInstanceFollowRedirects(false);
		connection.setRequestProperty("User-Agent", "ValvaTra-KingdomMap/1");
		connection.setRequestProperty("Accept-Encoding", "identity");
		try {
			if (connection.getResponseCode() != 200) throw new IOException("Carte temporairement indisponible");
			// An unknown length is -1 and passes here; read still enforces the cap while
			// streaming.
			if (connection.getContentLengthLong() > limit) throw new IOException("Carte trop volumineuse");
			return read(connection.getInputStream(), limit);
		} finally {connection.disconnect();}
	}

	static JsonObject object(byte[] bytes) throws IOException {
		// The size is checked before decoding; parse errors and non-object roots become
		// IOException.
		if (bytes.length > JSON_LIMIT) throw new IOException("Données de carte excessives");
		try {return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();} catch (RuntimeException error) {
			throw new IOException("Données de carte invalides", error);
		}
	}

	private static List<JsonElement> array(JsonObject object, String key, int limit) {
		JsonElement value = object.get(key);
		// A missing or non-array value yields an empty list, and elements past the limit are
		// ignored.
		if (value == null || !value.isJsonArray()) return List.of();
		ArrayList<JsonElement> result = new ArrayList<>(); JsonArray array = value.getAsJsonArray();
		for (int i = 0; i < Math.min(array.size(), limit); i++) result.add(array.get(i));
		return result;
	}

	private static String string(JsonObject object, String key, int limit) {
		// Strips control characters and section signs, then truncates; a missing or unreadable
		// value gives an empty string.
		try {String value = object.get(key).getAsString().replaceAll("[\\p{Cntrl}§]", ""); return value.substring(0, Math.min(value.length(), limit));}
		catch (RuntimeException ignored) {return "";}
	}

	private static double coordinate(JsonObject object, String key) {
		// Returns NaN when the value is missing, non-numeric or beyond WORLD_LIMIT, and callers
		// test for it with isFinite.
		try {double value = object.get(key).getAsDouble(); return finite(value) ? value : Double.NaN;} catch (RuntimeException ignored) {return Double.NaN;}
	}

	/** Two daemon worker threads with a bounded queue; queued tasks are skipped once closed. */
	public static final class Worker implements AutoCloseable {
		/**
		 * Uses two fixed threads and a queue of 20. AbortPolicy makes execute throw when the queue
		 * is full, and submit turns that into false.
		 */
		private final ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS,
				new ArrayBlockingQueue<>(20), action -> {
					Thread thread = new Thread(action, "ValvaTra kingdom map"); thread.setDaemon(true); return thread;
				}, new ThreadPoolExecutor.AbortPolicy());
		/**
		 * Volatile, so worker threads see close immediately.
		 */
		private volatile boolean closed;

		public boolean submit(Runnable action) {
			if (closed) return false;
			try {
				// closed is checked again when a task starts, so a task dequeued after close does
				// nothing.
				pool.execute(() -> {if (!closed) action.run();});
				return true;
			} catch (RejectedExecutionException ignored) {return false;}
		}

		public boolean closed() {return closed;}

		/**
		 * shutdownNow interrupts the running workers and drops queued tasks.
		 */
		@Override public void close() {closed = true; pool.shutdownNow();}
	}
}
