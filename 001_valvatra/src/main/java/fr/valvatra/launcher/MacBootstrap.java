/*
 * Prepares a macOS install and then starts the launcher. main checks the OS and CPU architecture,
 * calls ClientRuntime.prepare on the root given as the first argument, and writes the library
 * paths and architecture under build/. It then runs the launcher jar with the same Java runtime.
 * fetch repairs one file from a tab-separated catalogue row: it skips the file when the size and
 * SHA-1 already match, and otherwise downloads to a temporary file that replaces the target only
 * after both are checked.
 */
package fr.valvatra.launcher;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Set;

public final class MacBootstrap {
    static String hash(Path file) throws Exception {
        var digest = MessageDigest.getInstance("SHA-1");
        try (var input = Files.newInputStream(file)) {
            byte[] buffer = new byte[65_536];
            for (int count; (count = input.read(buffer)) != -1; ) {
                digest.update(buffer, 0, count);
            }
        }
        return HexFormat.of().formatHex(digest.digest());
    }

    static void fetch(Path root, String row) throws Exception {
        String[] fields = row.split("\t");
        // The row holds the SHA-1 hex, the byte size, a path relative to root and a source URL.
        // The hash must be 40 lowercase hex characters, the form hash returns.
        if (fields.length != 4 || !fields[0].matches("[a-f0-9]{40}")) {
            throw new IOException("Catalogue invalide");
        }
        long size = Long.parseLong(fields[1]);
        if (size < 0 || size > 100_000_000) {
            throw new IOException("Taille invalide");
        }
        // Normalizing before the startsWith test removes .. segments, so a path such as ../x that
        // lands outside root is refused.
        Path target = root.resolve(fields[2]).normalize();
        if (!target.startsWith(root)) {
            throw new IOException("Chemin invalide");
        }
        URI uri = URI.create(fields[3]);
        if (!"https".equals(uri.getScheme()) || !Set.of("libraries.minecraft.net",
                "resources.download.minecraft.net",
                "piston-data.mojang.com",
                "piston-meta.mojang.com").contains(uri.getHost())) {
            throw new IOException("Source invalide");
        }
        // Walks from the target up to and including root and rejects any existing symbolic link,
        // so a write cannot escape root through a link. Path entries that don't exist yet are not
        // links and pass.
        for (Path current = target; current != null && current.startsWith(root); current = current.getParent()) {
            if (Files.isSymbolicLink(current)) {
                throw new IOException("Lien symbolique interdit dans les fichiers à réparer");
            }
        }
        if (Files.isRegularFile(target)
                && Files.size(target) == size
                && hash(target).equals(fields[0])) {
            return;
        }
        Files.createDirectories(target.getParent());
        // The temporary file sits in the target's own directory, so the final move stays in that
        // directory. The finally block deletes it when anything fails before the move.
        var partial = Files.createTempFile(target.getParent(), "download-", ".tmp");
        var connection = (HttpURLConnection) uri.toURL().openConnection();
        // Redirects are not followed, so only a direct 200 from the allow-listed host is accepted.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(30_000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("Téléchargement indisponible : " + uri.getHost());
            }
            try (var input = connection.getInputStream();
                    var output = Files.newOutputStream(partial)) {
                byte[] buffer = new byte[65_536];
                long total = 0;
                for (int count; (count = input.read(buffer)) != -1; ) {
                    total += count;
                    // Aborts as soon as the stream passes the declared size, without reading the
                    // rest.
                    if (total > size) {
                        throw new IOException("Taille dépassée");
                    }
                    output.write(buffer, 0, count);
                }
            }
            if (Files.size(partial) != size || !hash(partial).equals(fields[0])) {
                throw new IOException("Fichier incorrect : " + target.getFileName());
            }
            Files.move(partial, target, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            connection.disconnect();
            Files.deleteIfExists(partial);
        }
    }

    public static void main(String[] arguments) throws Exception {
        if (!System.getProperty("os.name").startsWith("Mac")) {
            throw new IOException("Cette distribution est destinée à macOS.");
        }
        Path root = Path.of(arguments[0]).toAbsolutePath().normalize();
        String platform = switch (System.getProperty("os.arch")) {
            case "aarch64", "arm64" -> "arm64";
            case "x86_64", "amd64" -> "x64";
            default -> throw new IOException("Architecture non prise en charge : "
                    + System.getProperty("os.arch"));
        };
        System.out.println("Préparation de ValvaTra 26.3 : bibliothèques et ressources...");
        var runtime = ClientRuntime.prepare(root);
        Files.createDirectories(root.resolve("build"));
        Files.write(root.resolve("build/client-libraries.txt"),
                runtime.libraries().stream()
                        .map(path -> root.relativize(path).toString())
                        .toList());
        Files.writeString(root.resolve("build/macos-architecture.txt"), platform);
        // The child receives the root as the skarcraft.root system property and shares this
        // console; waitFor keeps the bootstrap alive until the launcher exits.
        new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dskarcraft.root=" + root,
                "-jar",
                root.resolve("app/ValvaTra-Launcher.jar").toString())
                .directory(root.toFile())
                .inheritIO()
                .start()
                .waitFor();
    }
}
