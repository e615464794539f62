package fr.valvatra.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class GraphicsRuntime {
    public record Launch(Path gameJar, List<Path> libraries, Path mods) {}
    private static final String DEFAULT_PACK = "ComplementaryReimagined_r5.9.3.zip";

    public static boolean enabled(Path root) throws IOException {
        // The Iris config value wins; the launcher preference is only the fallback when Iris has
        // no enableShaders key.
        return Boolean.parseBoolean(read(root.resolve("runtime/client/config/iris.properties")).getProperty(
                "enableShaders",
                read(root.resolve("runtime/launcher/graphics.properties")).getProperty("iris.enabled", "false")));
    }

    public static boolean shouldLoad(Path root) throws IOException {
        return enabled(root) || Files.isRegularFile(root.resolve("runtime/graphics/iris-1.11.4/ready"));
    }

    public static void enabled(Path root, boolean enabled) throws IOException {
        Path irisPath = root.resolve("runtime/client/config/iris.properties");
        Properties iris = read(irisPath);
        iris.setProperty("enableShaders", Boolean.toString(enabled));
        // A blank pack name is replaced by the default so that enabling shaders always points Iris
        // at a pack.
        if (iris.getProperty("shaderPack", "").isBlank()) iris.setProperty("shaderPack", DEFAULT_PACK);
        write(irisPath, iris);
        Properties launcher = read(root.resolve("runtime/launcher/graphics.properties"));
        launcher.setProperty("iris.enabled", Boolean.toString(enabled));
        write(root.resolve("runtime/launcher/graphics.properties"), launcher);
    }

    static Properties read(Path path) throws IOException {
        Properties values = new Properties();
        if (Files.isRegularFile(path)) try (InputStream input = Files.newInputStream(path)) {
            values.load(input);
        }
        return values;
    }

    static void write(Path path, Properties values) throws IOException {
        Files.createDirectories(path.getParent());
        // Writing to a temp file in the same folder and then moving it means a reader never sees a
        // half-written file.
        Path temp = Files.createTempFile(path.getParent(), "graphics-", ".tmp");
        try (OutputStream output = Files.newOutputStream(temp)) {
            values.store(output, "ValvaTra graphics preferences");
        }
        move(temp, path);
    }

    static void move(Path source, Path target) throws IOException {
        try {
            Files.move(source, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static String hash(Path path) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream input = Files.newInputStream(path)) {
                byte[] buffer = new byte[65536];
                for (int read; (read = input.read(buffer)) != -1; ) digest.update(buffer, 0, read);
            }
            return HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException error) {
            throw new AssertionError(error);
        }
    }

    static void download(String source, String sha256, long size, Path target) throws IOException {
        // A file already on disk with the expected size and SHA-256 is kept, so repeated launches
        // do no network work.
        if (Files.isRegularFile(target) && Files.size(target) == size && hash(target).equals(sha256)) return;
        URI uri = URI.create(source);
        // Only HTTPS URLs on the two listed hosts with a declared size between 1 byte and 32 MiB
        // are fetched; a URI without a scheme makes getScheme() null and this line throws a
        // NullPointerException rather than an IOException.
        if (!uri.getScheme().equals("https") || !Set.of("maven.fabricmc.net", "cdn.modrinth.com").contains(uri.getHost())
                || size <= 0 || size > 32L * 1024 * 1024) throw new IOException("Source graphique invalide");
        Files.createDirectories(target.getParent());
        Path temp = Files.createTempFile(target.getParent(), "download-", ".tmp");
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        // Redirects are not followed, so any 3xx answer fails the status check below instead of
        // leaving the allowed hosts.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("User-Agent", "ValvaTra-Graphics/1.0");
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("Téléchargement graphique indisponible (" + connection.getResponseCode() + ")");
            }
            try (InputStream input = connection.getInputStream(); OutputStream output = Files.newOutputStream(temp)) {
                byte[] buffer = new byte[65536];
                long total = 0;
                for (int read; (read = input.read(buffer)) != -1; ) {
                    total += read;
                    // The body is cut off as soon as it passes the declared size, so an oversized
                    // response never fills the disk.
                    if (total > size) throw new IOException("Taille graphique invalide");
                    output.write(buffer, 0, read);
                }
            }
            if (Files.size(temp) != size || !hash(temp).equals(sha256)) {
                throw new IOException("Vérification du téléchargement graphique échouée");
            }
            move(temp, target);
        } finally {
            connection.disconnect();
            // The temp file is always removed; after a successful move it no longer exists and
            // this does nothing.
            Files.deleteIfExists(temp);
        }
    }

    public static Launch prepare(Path root, Path version) throws IOException {
        Properties catalog = new Properties();
        try (InputStream input = GraphicsRuntime.class.getResourceAsStream("/graphics/iris-runtime.properties")) {
            if (input == null) throw new IOException("Catalogue Iris absent");
            catalog.load(input);
        }
        Path runtime = root.resolve("runtime/graphics/iris-1.11.4");
        List<Path> libraries = new ArrayList<>();
        // When several shader packs are listed, the last one becomes the default pack.
        String pack = "";
        // The catalogue must give "count" and every file.N.path/url/sha256/size key; a missing key
        // throws a parse or null-pointer exception.
        for (int index = 0; index < Integer.parseInt(catalog.getProperty("count")); index++) {
            String prefix = "file." + index + '.';
            String relative = catalog.getProperty(prefix + "path");
            // The path is one folder plus one plain file name, so it cannot contain a separator or
            // climb out of the runtime folder.
            if (!relative.matches("(libraries|mods|shaderpacks)/[A-Za-z0-9+_.-]+")) {
                throw new IOException("Chemin graphique invalide");
            }
            Path path = runtime.resolve(relative);
            download(catalog.getProperty(prefix + "url"), catalog.getProperty(prefix + "sha256"),
                    Long.parseLong(catalog.getProperty(prefix + "size")), path);
            if (relative.startsWith("libraries/")) libraries.add(path);
            if (relative.startsWith("shaderpacks/")) {
                pack = path.getFileName().toString();
                Path activePack = version.resolve("shaderpacks").resolve(pack);
                Files.createDirectories(activePack.getParent());
                // A pack already in the version folder is left as is, so a pack the player changed
                // is not overwritten.
                if (!Files.exists(activePack)) Files.copy(path, activePack);
            }
        }
        Path iris = version.resolve("config/iris.properties");
        // Defaults are written only once; later runs keep the player's Iris settings.
        if (!Files.exists(iris)) {
            Properties defaults = new Properties();
            defaults.setProperty("enableShaders", "false");
            defaults.setProperty("shaderPack", pack);
            defaults.setProperty("maxShadowRenderDistance", "8");
            write(iris, defaults);
        }
        Path vanilla = root.resolve("build/vanilla/client.jar"), patch = root.resolve("build/valvatra-client-patch.jar");
        // The merged jar is named after both input hashes, so changing either jar produces a new
        // merge and never reuses a stale one.
        String key = hash(vanilla) + '-' + hash(patch);
        Path game = runtime.resolve("game/" + key + ".jar");
        if (!Files.isRegularFile(game)) merge(vanilla, patch, game);
        // This marker makes shouldLoad return true even while shaders are disabled.
        Files.writeString(runtime.resolve("ready"), "Iris 1.11.4 / Sodium 0.9.2 / Minecraft 26.1.2");
        return new Launch(game, List.copyOf(libraries), runtime.resolve("mods"));
    }

    static boolean signature(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        // The manifest and signature files are dropped because the merged content would no longer
        // match the vanilla signatures.
        return upper.startsWith("META-INF/") && (upper.equals("META-INF/MANIFEST.MF")
                || upper.endsWith(".SF") || upper.endsWith(".RSA") || upper.endsWith(".DSA") || upper.endsWith(".EC"));
    }

    static void merge(Path vanilla, Path patch, Path output) throws IOException {
        Files.createDirectories(output.getParent());
        Path temp = Files.createTempFile(output.getParent(), "merge-", ".tmp");
        try (ZipFile baseZip = new ZipFile(vanilla.toFile()); ZipFile patchZip = new ZipFile(patch.toFile());
             ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(temp))) {
            zip.setLevel(Deflater.BEST_SPEED);
            HashSet<String> patched = new HashSet<>();
            patchZip.stream().forEach(entry -> patched.add(entry.getName()));
            // Vanilla entries go first and patch entries second; a name the patch also has is
            // taken only from the patch, so no entry name appears twice.
            for (ZipFile source : List.of(baseZip, patchZip)) {
                for (Enumeration<? extends ZipEntry> entries = source.entries(); entries.hasMoreElements(); ) {
                    ZipEntry source_entry = entries.nextElement();
                    String name = source_entry.getName();
                    if (source_entry.isDirectory() || signature(name) || source == baseZip && patched.contains(name)) continue;
                    zip.putNextEntry(new ZipEntry(name));
                    try (InputStream data = source.getInputStream(source_entry)) {
                        data.transferTo(zip);
                    }
                    zip.closeEntry();
                }
            }
        } catch (IOException error) {
            Files.deleteIfExists(temp);
            throw error;
        }
        move(temp, output);
    }
}
