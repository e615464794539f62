package fr.valvatra.launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.swing.JTextArea;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Services;

/** The update of a portable install, from PublicUpdates.check to the files that UpdateInstaller puts in place. */
class UpdateTest {
  static final String ADDRESS = "127.0.0.1:25565";
  /**
   * Shared by both tests, which write and delete launcher jars here, so each sets the ones it
   * needs.
   */
  @TempDir static Path published;
  static Services services;

  @BeforeAll
  static void start() throws Exception {
    Files.writeString(published.resolve("client.jar"), "nouveau client");
    services = Services.start("port=0", "updates=" + published);
  }

  @AfterAll
  static void stop() { services.close(); }

  /** A portable install whose launcher jar is this build's classes, with an old client, pointed at the services stand-in. */
  static Path install(Path root) throws Exception {
    Bench.root(root, ADDRESS); services.publish(root, ADDRESS);
    // An empty marker file makes the install portable; check skips without it.
    Files.writeString(root.resolve("valvatra-portable.properties"), "");
    jar(root.resolve("app/ValvaTra-Launcher.jar"), Path.of(UpdateInstaller.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
    Files.createDirectories(root.resolve("build"));
    Files.writeString(root.resolve("build/valvatra-client-patch.jar"), "ancien client");
    return root;
  }

  /** Writes a jar of the folder's files, or of one text entry when folder is null. */
  static void jar(Path jar, Path folder) throws Exception {
    Files.createDirectories(jar.getParent());
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(jar)); Stream<Path> files = folder == null ? Stream.of() : Files.walk(folder)) {
      // The text is the jar's own name, so each published launcher jar has different bytes.
      if (folder == null) { out.putNextEntry(new ZipEntry("version.txt")); out.write(jar.getFileName().toString().getBytes()); }
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        // Only files become entries, with / separators whatever the system.
        out.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace('\\', '/'))); Files.copy(file, out);
      }
    }
  }

  /**
   * The launcher's process as a user runs it: PublicUpdates.check downloads and stages the update and starts the installer with
   * this process's id; the process ends then, as the launcher does when check closes its window. It has no window here (headless).
   */
  public static void main(String[] arguments) throws Exception {
    Launcher app = Bench.launcher(Path.of(arguments[0]));
    Bench.run(() -> PublicUpdates.check(app));
    // Exits only once check has started the installer as a child.
    Bench.await(() -> ProcessHandle.current().children().findAny().isPresent());
    System.exit(0);
  }

  @Test
  void updatesPortableInstall(@TempDir Path dir) throws Exception {
    // The new launcher has no main class: the installer's restart of it ends at once instead of opening a window.
    for (String name : new String[] {"launcher.jar", "launcher.linux.jar", "launcher.macos.jar"}) jar(published.resolve(name), null);
    Path root = install(dir), staging = root.resolve("runtime/updates/staging");
    // Output goes to a log, shown if the exit code is not 0.
    Process launcher = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true",
        "-cp", System.getProperty("java.class.path"), UpdateTest.class.getName(), root.toString())
        .redirectErrorStream(true).redirectOutput(dir.resolve("launcher.log").toFile()).start();
    assertTrue(launcher.waitFor(60, TimeUnit.SECONDS), "launcher");
    assertEquals(0, launcher.exitValue(), () -> read(dir.resolve("launcher.log")));
    assertTrue(Files.isRegularFile(staging.resolve("updater.jar")));
    // The installer waited for the launcher's end, checked the staged files and put them in place.
    for (long end = System.currentTimeMillis() + 30_000; Files.exists(staging.resolve("manifest.properties")) && System.currentTimeMillis() < end; ) Thread.sleep(50);
    assertFalse(Files.exists(staging.resolve("manifest.properties")), () -> read(staging.resolve("installation.log")));
    // These expectations hold on Linux, where the Linux jar is the one installed.
    assertArrayEquals(Files.readAllBytes(published.resolve("launcher.linux.jar")), Files.readAllBytes(root.resolve("app/ValvaTra-Launcher.jar")));
    assertEquals("nouveau client", Files.readString(root.resolve("build/valvatra-client-patch.jar")));
  }

  /** No update without a portable install or with --skip-update; none either where no launcher for this system is published. */
  @Test
  void updateIsSkippedOrRefused(@TempDir Path dir) throws Exception {
    // Without a Linux launcher the third check must refuse.
    Files.deleteIfExists(published.resolve("launcher.linux.jar"));
    Launcher app = Bench.launcher(install(dir));
    Files.delete(app.root.resolve("valvatra-portable.properties"));
    Bench.run(() -> PublicUpdates.check(app));
    Files.writeString(app.root.resolve("valvatra-portable.properties"), "");
    System.setProperty("valvatra.skipUpdate", "true");
    // Cleared in finally so the property cannot reach later checks.
    try { Bench.run(() -> PublicUpdates.check(app)); } finally { System.clearProperty("valvatra.skipUpdate"); }
    assertFalse(app.updating);
    // Neither skipped check staged anything.
    assertFalse(Files.exists(app.root.resolve("runtime/updates")));
    Bench.run(() -> PublicUpdates.check(app));
    Bench.await(() -> !app.updating);
    assertEquals("Mise à jour non installée : Aucune version Linux compatible publiée sur le serveur.",
        Bench.find(app.menus.shade, JTextArea.class, any -> true).getText());
    // The refusal left the old client in place.
    assertEquals("ancien client", Files.readString(app.root.resolve("build/valvatra-client-patch.jar")));
  }

  static String read(Path file) {
    // A missing log yields the exception's text as the failure message.
    try { return Files.readString(file); } catch (Exception e) { return e.toString(); }
  }
}
