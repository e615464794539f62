/*
 * Prepares the Minecraft 26.3 client files for the current platform from a TSV catalog bundled
 * with the launcher. `prepare` fetches every catalog row in parallel through `MacBootstrap.fetch`.
 * It collects the library paths, writes an unsigned copy of the client jar, and records the
 * SHA-256 of the catalog in a marker file. `ready` is true only when the unsigned jar exists and
 * the marker matches the digest of the current catalog, so a changed catalog makes it false again.
 */
package fr.valvatra.launcher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ClientRuntime {
    public static final String VERSION = "26.3";

    public record RuntimeFiles(Path vanilla, List<Path> libraries) {}

    /**
     * Only Windows on amd64/x86_64 and Mac on arm64/aarch64 or amd64/x86_64 are supported; every
     * other combination throws. Example: an os name starting with "Windows" and arch "amd64" gives
     * "windows-x64".
     */
    static String platform() throws IOException {
        var os = System.getProperty("os.name"); var arch = System.getProperty("os.arch");
        if (os.startsWith("Windows") && (arch.equals("amd64") || arch.equals("x86_64"))) return "windows-x64";
        if (os.startsWith("Mac")) return switch (arch) {
            case "aarch64", "arm64" -> "macos-arm64";
            case "amd64", "x86_64" -> "macos-x64";
            default -> throw new IOException("Architecture Mac non prise en charge");
        };
        throw new IOException("Plateforme Minecraft non prise en charge : "+os+" / "+arch);
    }

    static byte[] catalog() throws IOException {
        // A missing catalog resource becomes an IOException.
        try (var input = ClientRuntime.class.getResourceAsStream("/minecraft/26.3/" + platform() + ".tsv")) {
            if (input == null) throw new IOException("Catalogue Minecraft 26.3 absent du launcher");
            return input.readAllBytes();
        }
    }

    static String digest(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    static Path marker(Path root) throws IOException {
        return root.resolve("runtime/minecraft/26.3/"+platform()+".ready");
    }

    public static boolean ready(Path root) {
        // Any failure, such as an unsupported platform or a missing marker, counts as not ready.
        try { return Files.isRegularFile(vanilla(root)) && Files.readString(marker(root)).equals(digest(catalog()));
        } catch(Exception unavailable) { return false; }
    }

    public static Path vanilla(Path root) {
        return root.resolve("runtime/minecraft/26.3/client-unsigned.jar");
    }

    /**
     * The lock is on the class, so two calls in the same JVM never prepare at once. The root is
     * made absolute first, so every task resolves against the same path.
     */
    public static synchronized RuntimeFiles prepare(Path base) throws Exception {
        var root = base.toAbsolutePath().normalize();
        byte[] bytes = catalog();
        var rows = new String(bytes, StandardCharsets.UTF_8).lines().filter(line -> !line.isBlank()).toList();
        // Eight worker threads download the rows. A failure is wrapped and then thrown from
        // `task.get`, with tasks checked in submission order. Leaving the try block waits for the
        // pool to shut down.
        try (var pool = Executors.newFixedThreadPool(8)) {
            var tasks = new ArrayList<Future<?>>();
            for (var line : rows) tasks.add(pool.submit(() -> {
                try { MacBootstrap.fetch(root, line); } catch(Exception failure) { throw new CompletionException(failure); }
            }));
            for (var task : tasks) task.get();
        }
        // The third tab-separated field is the file's relative path. Only paths under the
        // libraries folder are returned as libraries, and an empty result is an error.
        var libs = rows.stream().map(line -> line.split("\t")[2])
                .filter(path -> path.startsWith("runtime/minecraft/26.3/libraries/")).map(root::resolve).toList();
        if (libs.isEmpty()) throw new IOException("Bibliothèques Minecraft absentes");
        var target = vanilla(root);
        // The temporary file sits in the target's own directory and is deleted in `finally` if the
        // move did not consume it.
        var temp = Files.createTempFile(target.getParent(), "vanilla-", ".tmp");
        try {
            // Copy the client jar without its signature files
            try (var input = new ZipFile(root.resolve("runtime/minecraft/26.3/client.jar").toFile());
                 var output = new ZipOutputStream(Files.newOutputStream(temp))) {
                output.setLevel(Deflater.BEST_SPEED);
                for (var entries = input.entries(); entries.hasMoreElements();) {
                    var entry = entries.nextElement();
                    if (entry.isDirectory() || GraphicsRuntime.signature(entry.getName())) continue;
                    // Each entry is recreated from its name alone, so only the content is copied;
                    // the original entry metadata is not.
                    output.putNextEntry(new ZipEntry(entry.getName()));
                    try (var data = input.getInputStream(entry)) { data.transferTo(output); }
                    output.closeEntry();
                }
            }
            GraphicsRuntime.move(temp, target);
        } finally { Files.deleteIfExists(temp); }
        // The marker is written only after every download and the jar copy have succeeded.
        var state = marker(root); Files.createDirectories(state.getParent());
        Files.writeString(state, digest(bytes));
        return new RuntimeFiles(vanilla(root), libs);
    }
}
