/*
 * Fetches and stages updates for the launcher jar and the client patch jar from the configured
 * public service. download reads a small versioned manifest, picks this platform's launcher
 * checksum and compares each target's SHA-256 with it. It downloads only the files that differ
 * into runtime/updates/staging as verified jars, plus a copy of the manifest, and reports
 * LoadingState progress as it goes. check runs this on a virtual thread and keeps the play button
 * locked meanwhile. It then installs in-process in store mode, or starts UpdateInstaller in a
 * separate Java process and closes the launcher window.
 */
package fr.valvatra.launcher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

final class PublicUpdates {
    /**
     * Returns lowercase hex SHA-256, the form the manifest patterns require.
     */
    static String hash(Path path) throws Exception {
        var digest = MessageDigest.getInstance("SHA-256");
        try (var input = Files.newInputStream(path)) {
            byte[] buffer = new byte[65_536];
            for (int read; (read = input.read(buffer)) != -1; ) {
                digest.update(buffer, 0, read);
            }
        }
        return HexFormat.of().formatHex(digest.digest());
    }

    static Map<String, Path> targets(Path root) {
        // In store mode (valvatra.store set to true) only the client patch is managed. Map.of
        // gives no iteration order, so the order in which the two files are processed is
        // unspecified.
        if (Boolean.getBoolean("valvatra.store")) {
            return Map.of("client", root.resolve("build/valvatra-client-patch.jar"));
        }
        return Map.of("launcher", root.resolve("app/ValvaTra-Launcher.jar"),
                "client", root.resolve("build/valvatra-client-patch.jar"));
    }

    /**
     * On macOS or Linux, copies launcher.<platform>.sha256 and .size over the generic launcher
     * keys, so later code reads one pair on any platform. Other systems keep the generic keys. A
     * malformed pair fails, for example a size of 0 or 012.
     */
    static void selectPlatform(Properties properties, String operatingSystem) throws IOException {
        String platform = operatingSystem.startsWith("Mac")
                ? "macos"
                : operatingSystem.startsWith("Linux") ? "linux" : null;
        if (platform == null) {
            return;
        }
        String sha = properties.getProperty("launcher." + platform + ".sha256", "");
        String size = properties.getProperty("launcher." + platform + ".size", "");
        if (!sha.matches("[a-f0-9]{64}") || !size.matches("[1-9][0-9]*")) {
            throw new IOException("Aucune version " + (platform.equals("macos") ? "Mac" : "Linux")
                    + " compatible publiée sur le serveur.");
        }
        properties.setProperty("launcher.sha256", sha);
        properties.setProperty("launcher.size", size);
    }

    private record UpdateFile(String key, String sha, long size, Path target) {
    }

    static boolean download(Path root, PublicServices.Service service) throws Exception {
        return download(root, service, state -> {
        });
    }

    static boolean download(Path root, PublicServices.Service service,
            Consumer<LoadingState> progress) throws Exception {
        progress.accept(LoadingState.waiting("Recherche des mises à jour",
                "Vérification de la dernière version de ValvaTra…"));
        var manifest = PublicServices.open(service.address(),
                service.base().resolve("updates/manifest.properties"));
        var properties = new Properties();
        try {
            if (manifest.getResponseCode() != 200) {
                throw new IOException("Mises à jour indisponibles.");
            }
            try (var input = manifest.getInputStream()) {
                // Reading one byte past the 8192 limit tells a manifest of exactly 8192 bytes
                // apart from a longer one, which is refused.
                byte[] manifestBytes = input.readNBytes(8_193);
                if (manifestBytes.length > 8_192) {
                    throw new IOException("Manifeste invalide.");
                }
                properties.load(new ByteArrayInputStream(manifestBytes));
            }
        } finally {
            manifest.disconnect();
        }
        if (!"1".equals(properties.getProperty("format"))) {
            throw new IOException("Version du programme de mise à jour incompatible.");
        }
        selectPlatform(properties, System.getProperty("os.name", ""));
        var staging = root.resolve("runtime/updates/staging");
        Files.createDirectories(staging);
        var pending = new ArrayList<UpdateFile>();
        // Every target is validated before any download starts, so one bad entry aborts before any
        // file is fetched. A target that is missing on disk or has a different hash is queued.
        for (var candidate : targets(root).entrySet()) {
            String key = candidate.getKey();
            String sha = properties.getProperty(key + ".sha256", "");
            // A non-numeric size throws NumberFormatException out of download. A missing one
            // becomes 0 and fails the 1 byte to 64 MiB range check.
            long size = Long.parseLong(properties.getProperty(key + ".size", "0"));
            if (!sha.matches("[a-f0-9]{64}") || size < 1 || size > 64L * 1024 * 1024) {
                throw new IOException("Mise à jour invalide.");
            }
            if (!Files.isRegularFile(candidate.getValue()) || !hash(candidate.getValue()).equals(sha)) {
                pending.add(new UpdateFile(key, sha, size, candidate.getValue()));
            }
        }
        // Progress counts across all files. If a 10 MiB launcher comes first, then 5 MiB into a 30
        // MiB client reports 15 of 40 MiB, which percentage shows as 37.
        long totalBytes = pending.stream().mapToLong(UpdateFile::size).sum();
        long receivedBeforeFile = 0;
        for (var item : pending) {
            String fileName = item.key.equals("launcher") ? "Launcher ValvaTra" : "Fichiers du jeu";
            progress.accept(new LoadingState("Téléchargement de la mise à jour",
                    fileName,
                    receivedBeforeFile,
                    totalBytes));
            // Each file streams into <key>.part and is renamed to <key>.jar only after its length
            // and hash match. The finally block removes a .part left behind by a failure.
            var partial = staging.resolve(item.key + ".part");
            var verified = staging.resolve(item.key + ".jar");
            var connection = PublicServices.open(service.address(),
                    service.base().resolve("updates/" + item.sha + ".jar"));
            try {
                if (connection.getResponseCode() != 200) {
                    throw new IOException("Téléchargement indisponible.");
                }
                try (var input = connection.getInputStream();
                        var output = Files.newOutputStream(partial)) {
                    byte[] buffer = new byte[65_536];
                    long fileReceived = 0;
                    long lastProgressAt = 0;
                    for (int read; (read = input.read(buffer)) != -1; ) {
                        fileReceived += read;
                        if (fileReceived > item.size) {
                            throw new IOException("Taille incorrecte.");
                        }
                        output.write(buffer, 0, read);
                        long now = System.nanoTime();
                        // Limits updates to about one every 100 ms, and always reports the final
                        // byte so the bar reaches the file's full share.
                        if (now - lastProgressAt > 100_000_000
                                || fileReceived == item.size) {
                            lastProgressAt = now;
                            progress.accept(new LoadingState("Téléchargement de la mise à jour",
                                    fileName,
                                    receivedBeforeFile + fileReceived,
                                    totalBytes));
                        }
                    }
                    if (fileReceived != item.size) {
                        throw new IOException("Téléchargement incomplet.");
                    }
                }
                progress.accept(LoadingState.waiting("Vérification de la mise à jour",
                        fileName + " · contrôle du téléchargement…"));
                if (!hash(partial).equals(item.sha)) {
                    throw new IOException("Vérification de la mise à jour échouée.");
                }
                Files.move(partial, verified, StandardCopyOption.REPLACE_EXISTING);
                receivedBeforeFile += item.size;
            } finally {
                connection.disconnect();
                Files.deleteIfExists(partial);
            }
        }
        // The whole manifest, including the platform-selected launcher keys, is stored beside the
        // verified jars only when something was staged.
        if (!pending.isEmpty()) {
            try (var output = Files.newOutputStream(staging.resolve("manifest.properties"))) {
                properties.store(output, "Verified ValvaTra update");
            }
        }
        return !pending.isEmpty();
    }

    static void check(Launcher launcher) {
        // Runs only for a portable install (valvatra-portable.properties in root) without
        // valvatra.skipUpdate, and only when the current server address has public-service
        // settings.
        if (Boolean.getBoolean("valvatra.skipUpdate")
                || !Files.isRegularFile(launcher.root.resolve("valvatra-portable.properties"))) {
            return;
        }
        var service = PublicServices.service(launcher.settings.current().address());
        if (service == null) {
            return;
        }
        // updating and the disabled play button stay set until the finally block restores them;
        // that restore is skipped once the installer process has started.
        launcher.updating = true;
        launcher.surface.play.setEnabled(false);
        launcher.surface.play.setText("MISE À JOUR…");
        launcher.loading(LoadingState.waiting("Recherche des mises à jour",
                "Vérification de la dernière version de ValvaTra…"));
        Thread.ofVirtual().start(() -> {
            boolean installerStarted = false;
            try {
                if (!download(launcher.root, service, launcher::loading)) {
                    return;
                }
                // Refuses to install while the game client runs. The staged files remain, and the
                // error is shown on the event thread.
                if (launcher.clientRunning()) {
                    throw new IOException("Ferme le jeu puis relance le launcher pour installer la mise à jour.");
                }
                launcher.loading(LoadingState.waiting("Installation de la mise à jour",
                        "Le launcher continuera dans quelques instants…"));
                if (Boolean.getBoolean("valvatra.store")) {
                    UpdateInstaller.install(launcher.root);
                    return;
                }
                var staging = launcher.root.resolve("runtime/updates/staging");
                // The installer runs from a copy in staging rather than from
                // app/ValvaTra-Launcher.jar, which is one of the update targets. It gets the root
                // and this process's pid as arguments, and its output goes to installation.log.
                Files.copy(launcher.root.resolve("app/ValvaTra-Launcher.jar"),
                        staging.resolve("updater.jar"), StandardCopyOption.REPLACE_EXISTING);
                new ProcessBuilder(DirectClient.gameJava(launcher.root).toString(),
                        "-cp", staging.resolve("updater.jar").toString(),
                        UpdateInstaller.class.getName(),
                        launcher.root.toString(), Long.toString(ProcessHandle.current().pid()))
                        .directory(launcher.root.toFile())
                        .redirectErrorStream(true)
                        .redirectOutput(staging.resolve("installation.log").toFile())
                        .start();
                // Set only after start succeeds, so a failed launch still reaches the catch and
                // the restore in finally.
                installerStarted = true;
                SwingUtilities.invokeLater(() -> {
                    if (launcher.timer != null) {
                        launcher.timer.stop();
                    }
                    launcher.frame.dispose();
                });
            } catch (Exception exception) {
                SwingUtilities.invokeLater(() -> {
                    launcher.loadingFinished();
                    launcher.error(new IOException("Mise à jour non installée : "
                            + exception.getMessage(), exception));
                });
            } finally {
                // The catch handler queues first, so on failure the error is queued before the
                // button is re-enabled. The button stays disabled while menus are visible.
                if (!installerStarted) {
                    SwingUtilities.invokeLater(() -> {
                        launcher.loadingFinished();
                        launcher.updating = false;
                        launcher.surface.play.setText("JOUER");
                        launcher.surface.play.setEnabled(!launcher.menus.visible());
                    });
                }
            }
        });
    }
}
