package fr.valvatra.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Prepares the voice mod and the loader libraries that every launch starts with. */
final class VoiceRuntime {
  /**
   * Downloads the catalogued files as GraphicsRuntime does; the result adds them to the graphics
   * launch, or to a merged game jar of its own when graphics is null. mods is the voice mod jar.
   */
  static GraphicsRuntime.Launch prepare(Path root, Path gameDir, GraphicsRuntime.Launch graphics) throws IOException {
    Properties catalog = new Properties();
    // A missing catalogue resource is an IOException, not a NullPointerException.
    try (InputStream input = VoiceRuntime.class.getResourceAsStream("/voice/voice-runtime.properties")) {
      if (input == null) {
        throw new IOException("Catalogue vocal absent");
      }
      catalog.load(input);
    }
    Path runtimeDir = root.resolve("runtime/voice/mc26.3");
    // A copy, so adding voice libraries leaves the graphics launch's list unchanged.
    ArrayList<Path> libraries = new ArrayList<>(graphics == null ? List.of() : graphics.libraries());
    Path mod = null;
    for (int i = 0; i < Integer.parseInt(catalog.getProperty("count")); i++) {
      String prefix = "file." + i + ".";
      String relative = catalog.getProperty(prefix + "path");
      // Only a single name under libraries/ or mods/, with no further slash.
      if (!relative.matches("(libraries|mods)/[A-Za-z0-9+_.-]+")) {
        throw new IOException("Chemin vocal invalide");
      }
      Path target = runtimeDir.resolve(relative);
      GraphicsRuntime.download(catalog.getProperty(prefix + "url"), catalog.getProperty(prefix + "sha256"),
          Long.parseLong(catalog.getProperty(prefix + "size")), target);
      if (relative.startsWith("libraries/")) {
        libraries.add(target);
      } else {
        // A later mods/ entry replaces an earlier one; mod stays null if there is none.
        mod = target;
      }
    }
    Path merged;
    if (graphics != null) {
      merged = graphics.gameJar();
    } else {
      Path vanilla = ClientRuntime.vanilla(root);
      Path patch = root.resolve("build/valvatra-client-patch.jar");
      // Named by the hashes of both inputs, so changing either makes a new jar, and an existing
      // one is reused.
      merged = runtimeDir.resolve("game/" + GraphicsRuntime.hash(vanilla) + "-" + GraphicsRuntime.hash(patch) + ".jar");
      if (!Files.isRegularFile(merged)) {
        GraphicsRuntime.merge(vanilla, patch, merged);
      }
    }
    return new GraphicsRuntime.Launch(merged, List.copyOf(libraries), mod);
  }
}
