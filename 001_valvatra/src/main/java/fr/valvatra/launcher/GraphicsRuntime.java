/*
 * Manages the optional shader runtime. It keeps the enabled flag in two properties files, and the
 * game's shader config takes precedence over the launcher's. prepare reads a bundled catalog and
 * downloads each listed file with size and SHA-256 checks. It then copies the shader pack into the
 * game folder, seeds a shader config if none exists, and merges the vanilla and patch jars into a
 * cached jar. A ready marker written at the end of prepare makes shouldLoad keep loading the
 * runtime later even when shaders are switched off. Files are written to a temporary file in the
 * target folder and then moved into place.
 */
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

/** Prepares the optional Iris graphics runtime. */
public final class GraphicsRuntime {
  /**
   * gameJar replaces the vanilla and patch jars. libraries is an unmodifiable list of extra
   * classpath entries. mods is the folder holding the catalog's mods.
   */
  public record Launch(Path gameJar, List<Path> libraries, Path mods) {}

  /**
   * File name written as the shader pack when the game config names none.
   */
  private static final String DEFAULT_PACK = "ComplementaryReimagined_r5.9.3.zip";

  public static boolean enabled(Path root) throws IOException {
    Properties iris = read(root.resolve("runtime/client/config/iris.properties"));
    Properties launcher = read(root.resolve("runtime/launcher/graphics.properties"));
    // Precedence is the game config's enableShaders, then the launcher's iris.enabled, then true.
    // For example, with no game config and iris.enabled=false the result is false.
    return Boolean.parseBoolean(iris.getProperty("enableShaders", launcher.getProperty("iris.enabled", "true")));
  }

  /** Loads the graphics runtime when shaders are enabled or the runtime has already been prepared. */
  public static boolean shouldLoad(Path root) throws IOException {
    return enabled(root) || Files.isRegularFile(root.resolve("runtime/graphics/iris-1.11.7-mc26.3/ready"));
  }

  /**
   * Both files are updated, so the game config and the launcher fallback agree.
   */
  public static void enabled(Path root, boolean value) throws IOException {
    Path iris = root.resolve("runtime/client/config/iris.properties");
    Properties properties = read(iris);
    properties.setProperty("enableShaders", Boolean.toString(value));
    if (properties.getProperty("shaderPack", "").isBlank()) {
      properties.setProperty("shaderPack", DEFAULT_PACK);
    }
    write(iris, properties);
    Properties launcher = read(root.resolve("runtime/launcher/graphics.properties"));
    launcher.setProperty("iris.enabled", Boolean.toString(value));
    write(root.resolve("runtime/launcher/graphics.properties"), launcher);
  }

  /**
   * A missing file yields empty properties rather than an error.
   */
  static Properties read(Path path) throws IOException {
    Properties properties = new Properties();
    if (Files.isRegularFile(path)) {
      try (InputStream input = Files.newInputStream(path)) {
        properties.load(input);
      }
    }
    return properties;
  }

  static void write(Path path, Properties properties) throws IOException {
    Files.createDirectories(path.getParent());
    // The temporary file is created in the target's own folder so the later move stays on one file
    // system, and readers never see a partly written file.
    Path temporary = Files.createTempFile(path.getParent(), "graphics-", ".tmp");
    try (OutputStream output = Files.newOutputStream(temporary)) {
      properties.store(output, "ValvaTra graphics preferences");
    }
    move(temporary, path);
  }

  static void move(Path source, Path target) throws IOException {
    try {
      Files.move(source, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    } catch (AtomicMoveNotSupportedException notSupported) {
      // Falls back to a plain replace when atomic moves are unsupported.
      Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static String hash(Path file) throws IOException {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      try (InputStream input = Files.newInputStream(file)) {
        byte[] buffer = new byte[65_536];
        int read;
        while ((read = input.read(buffer)) != -1) {
          digest.update(buffer, 0, read);
        }
      }
      // HexFormat.of() produces lowercase hex, so catalog hashes must be lowercase for the equals
      // checks to match.
      return HexFormat.of().formatHex(digest.digest());
    } catch (NoSuchAlgorithmException impossible) {
      throw new AssertionError(impossible);
    }
  }

  static void download(String url, String sha256, long size, Path output) throws IOException {
    // A file that already has the expected size and hash is reused without any network access.
    if (Files.isRegularFile(output) && Files.size(output) == size && hash(output).equals(sha256)) {
      return;
    }
    URI source = URI.create(url);
    // Only HTTPS from the two listed hosts is accepted, and redirects are disabled, so every byte
    // comes from the checked host.
    if (!source.getScheme().equals("https")
        || !Set.of("maven.fabricmc.net", "cdn.modrinth.com").contains(source.getHost())) {
      throw new IOException("Source graphique invalide");
    }
    // Declared sizes must be between 1 byte and 32 MiB.
    if (size <= 0 || size > 32L * 1024 * 1024) {
      throw new IOException("Source graphique invalide");
    }
    Files.createDirectories(output.getParent());
    Path temporary = Files.createTempFile(output.getParent(), "download-", ".tmp");
    HttpURLConnection connection = (HttpURLConnection) source.toURL().openConnection();
    connection.setInstanceFollowRedirects(false);
    connection.setConnectTimeout(10_000);
    connection.setReadTimeout(30_000);
    connection.setRequestProperty("User-Agent", "ValvaTra-Graphics/1.0");
    try {
      if (connection.getResponseCode() != 200) {
        throw new IOException("Téléchargement graphique indisponible (" + connection.getResponseCode() + ")");
      }
      try (InputStream input = connection.getInputStream();
          OutputStream target = Files.newOutputStream(temporary)) {
        byte[] buffer = new byte[65_536];
        long total = 0;
        int read;
        while ((read = input.read(buffer)) != -1) {
          total += read;
          // Counting while streaming stops a response that exceeds the declared size before it is
          // fully written.
          if (total > size) {
            throw new IOException("Taille graphique invalide");
          }
          target.write(buffer, 0, read);
        }
      }
      if (Files.size(temporary) != size || !hash(temporary).equals(sha256)) {
        throw new IOException("Vérification du téléchargement graphique échouée");
      }
      move(temporary, output);
    } finally {
      connection.disconnect();
      // After a successful move the temporary file is already gone, so this only removes leftovers
      // from failed attempts.
      Files.deleteIfExists(temporary);
    }
  }

  /** Downloads the exact verified artifacts, builds the merged jar, and returns the launch contract. */
  public static Launch prepare(Path root, Path gameDir) throws IOException {
    Properties catalog = new Properties();
    try (InputStream input = GraphicsRuntime.class.getResourceAsStream("/graphics/iris-runtime.properties")) {
      if (input == null) {
        throw new IOException("Catalogue Iris absent");
      }
      catalog.load(input);
    }
    Path runtimeDir = root.resolve("runtime/graphics/iris-1.11.7-mc26.3");
    ArrayList<Path> libraries = new ArrayList<>();
    String defaultPack = "";
    // The catalog lists count entries under keys file.N.path, url, sha256 and size, with N running
    // from 0.
    for (int i = 0; i < Integer.parseInt(catalog.getProperty("count")); i++) {
      String prefix = "file." + i + ".";
      String relative = catalog.getProperty(prefix + "path");
      // Each path must be libraries, mods or shaderpacks followed by a single name of letters,
      // digits and +_.- with no further slash.
      if (!relative.matches("(libraries|mods|shaderpacks)/[A-Za-z0-9+_.-]+")) {
        throw new IOException("Chemin graphique invalide");
      }
      Path target = runtimeDir.resolve(relative);
      download(catalog.getProperty(prefix + "url"), catalog.getProperty(prefix + "sha256"),
          Long.parseLong(catalog.getProperty(prefix + "size")), target);
      if (relative.startsWith("libraries/")) {
        libraries.add(target);
      }
      if (relative.startsWith("shaderpacks/")) {
        // If several shader packs are listed, the last one becomes the default.
        defaultPack = target.getFileName().toString();
        Path instance = gameDir.resolve("shaderpacks").resolve(defaultPack);
        Files.createDirectories(instance.getParent());
        // An existing copy in the game folder is left untouched.
        if (!Files.exists(instance)) {
          Files.copy(target, instance);
        }
      }
    }
    Path iris = gameDir.resolve("config/iris.properties");
    // The shader config is only seeded when absent, so the player's own settings survive later
    // prepares.
    if (!Files.exists(iris)) {
      Properties properties = new Properties();
      properties.setProperty("enableShaders", Boolean.toString(enabled(root)));
      properties.setProperty("shaderPack", defaultPack);
      properties.setProperty("maxShadowRenderDistance", "8");
      write(iris, properties);
    }
    Path vanilla = ClientRuntime.vanilla(root);
    Path patch = root.resolve("build/valvatra-client-patch.jar");
    // The cache name joins both jar hashes, so a changed vanilla or patch jar produces a new
    // merged file instead of reusing a stale one.
    String signature = hash(vanilla) + "-" + hash(patch);
    Path merged = runtimeDir.resolve("game/" + signature + ".jar");
    if (!Files.isRegularFile(merged)) {
      merge(vanilla, patch, merged);
    }
    Files.writeString(runtimeDir.resolve("ready"), "Iris 1.11.7 / Sodium 0.9.2 / Minecraft 26.3");
    return new Launch(merged, List.copyOf(libraries), runtimeDir.resolve("mods"));
  }

  /**
   * Matches, ignoring case, the manifest and signature files under META-INF. These are dropped
   * because signatures from the original jar would not match the merged contents.
   */
  static boolean signature(String name) {
    String upper = name.toUpperCase(Locale.ROOT);
    return upper.startsWith("META-INF/")
        && (upper.equals("META-INF/MANIFEST.MF") || upper.endsWith(".SF") || upper.endsWith(".RSA")
            || upper.endsWith(".DSA") || upper.endsWith(".EC"));
  }

  static void merge(Path vanilla, Path patch, Path output) throws IOException {
    Files.createDirectories(output.getParent());
    Path temporary = Files.createTempFile(output.getParent(), "merge-", ".tmp");
    try (ZipFile base = new ZipFile(vanilla.toFile());
        ZipFile override = new ZipFile(patch.toFile());
        ZipOutputStream target = new ZipOutputStream(Files.newOutputStream(temporary))) {
      target.setLevel(Deflater.BEST_SPEED);
      HashSet<String> overridden = new HashSet<>();
      // Patch entry names are collected first so vanilla entries with the same name can be
      // skipped.
      override.stream().forEach(entry -> overridden.add(entry.getName()));
      for (ZipFile source : List.of(base, override)) {
        Enumeration<? extends ZipEntry> entries = source.entries();
        while (entries.hasMoreElements()) {
          ZipEntry entry = entries.nextElement();
          String name = entry.getName();
          // Directories and signature files are skipped. Vanilla entries are written only when the
          // patch has no entry of that name, so patch classes win.
          if (!entry.isDirectory() && !signature(name)
              && (source != base || !overridden.contains(name))) {
            // A fresh entry carries only the name, so stored sizes and compression settings from
            // the source jars are not reused.
            target.putNextEntry(new ZipEntry(name));
            try (InputStream input = source.getInputStream(entry)) {
              input.transferTo(target);
            }
            target.closeEntry();
          }
        }
      }
    } catch (IOException exception) {
      // On failure the partial file is deleted, and the previous merged jar, if any, is left in
      // place.
      Files.deleteIfExists(temporary);
      throw exception;
    }
    move(temporary, output);
  }
}
