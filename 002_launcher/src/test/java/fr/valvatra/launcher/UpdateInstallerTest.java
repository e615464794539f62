/*
 * Checks UpdateInstaller.install on a root with old launcher and client jars and a staged update
 * whose manifest records each new jar's SHA-256 and byte size. stage() rebuilds this staging
 * before each test. An intact staging replaces both jars and the staged client jar is gone
 * afterwards. One altered staged file makes install throw IOException and leaves both old jars and
 * the staging in place.
 */
package fr.valvatra.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Properties;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateInstallerTest {
  @TempDir Path root;
  Path launcher, client, staging;

  /** An install of old jars with an update staged as PublicUpdates.download leaves it. */
  @BeforeEach
  void stage() throws Exception {
    launcher = write(root.resolve("app/ValvaTra-Launcher.jar"), "ancien launcher");
    client = write(root.resolve("build/valvatra-client-patch.jar"), "ancien client");
    staging = root.resolve("runtime/updates/staging");
    Properties manifest = new Properties();
    manifest.setProperty("format", "1");
    for (String key : new String[] {"launcher", "client"}) {
      byte[] bytes = Files.readAllBytes(write(staging.resolve(key + ".jar"), "nouveau " + key));
      // The hash is taken from the bytes just written, so any later change to a staged file no
      // longer matches its manifest entry.
      manifest.setProperty(key + ".sha256", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes)));
      manifest.setProperty(key + ".size", Integer.toString(bytes.length));
    }
    try (OutputStream output = Files.newOutputStream(staging.resolve("manifest.properties"))) {
      manifest.store(output, "Verified ValvaTra update");
    }
  }

  @Test
  void installsStagedUpdate() throws Exception {
    UpdateInstaller.install(root);
    assertEquals("nouveau launcher", Files.readString(launcher));
    assertEquals("nouveau client", Files.readString(client));
    assertFalse(Files.exists(staging.resolve("client.jar")));
  }

  @Test
  void refusesTamperedFile() throws Exception {
    // Overwriting client.jar after the manifest was stored makes its recorded hash stale; the
    // launcher assertion shows that even the untouched staged launcher was not installed.
    Files.writeString(staging.resolve("client.jar"), "client modifié");
    assertThrows(IOException.class, () -> UpdateInstaller.install(root));
    assertEquals("ancien launcher", Files.readString(launcher));
    assertEquals("ancien client", Files.readString(client));
    assertTrue(Files.exists(staging.resolve("launcher.jar")));
  }

  /**
   * Creates missing parent folders first and returns the path, so stage() can read back and hash
   * what it just wrote.
   */
  private static Path write(Path file, String text) throws IOException {
    Files.createDirectories(file.getParent());
    return Files.writeString(file, text);
  }
}
