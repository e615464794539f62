package fr.valvatra.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

/** Puts the update that PublicUpdates staged in place, after checking it again. */
public final class UpdateInstaller {
  static void install(Path root) throws Exception {
    Path staging = root.resolve("runtime/updates/staging");
    Properties manifest = new Properties();
    // A missing manifest throws here, before anything moves.
    try (InputStream input = Files.newInputStream(staging.resolve("manifest.properties"))) {
      manifest.load(input);
    }
    Map<String, Path> targets = PublicUpdates.targets(root);
    // Every staged file is checked before any is moved, so a bad one leaves the install untouched.
    for (String key : targets.keySet()) {
      Path staged = staging.resolve(key + ".jar");
      // Only staged jars are checked; an absent one leaves its target as it is. A key with no hash
      // in the manifest never matches and is refused.
      if (Files.isRegularFile(staged) && !PublicUpdates.hash(staged).equals(manifest.getProperty(key + ".sha256"))) {
        throw new IOException("Vérification de la mise à jour échouée.");
      }
    }
    for (var target : targets.entrySet()) {
      Path staged = staging.resolve(target.getKey() + ".jar");
      if (Files.isRegularFile(staged)) {
        Files.createDirectories(target.getValue().getParent());
        GraphicsRuntime.move(staged, target.getValue());
      }
    }
    // Removed only after every move, so an install that stops midway still finds it.
    Files.delete(staging.resolve("manifest.properties"));
  }

  /** Arguments: root, launcher pid. Waits for the launcher to exit, installs, then starts it again. */
  public static void main(String[] arguments) throws Exception {
    // Made absolute, since the restarted launcher gets it as its working directory.
    Path root = Path.of(arguments[0]).toAbsolutePath().normalize();
    // A launcher that has already exited has no handle, and there is no wait.
    ProcessHandle.of(Long.parseLong(arguments[1])).ifPresent(launcher -> launcher.onExit().join());
    // The finally restarts the launcher even when install throws; the exception still propagates
    // afterwards.
    try {
      install(root);
    } finally {
      new ProcessBuilder(DirectClient.gameJava(root).toString(), "-jar",
          root.resolve("app/ValvaTra-Launcher.jar").toString()).directory(root.toFile()).inheritIO().start();
    }
  }
}
