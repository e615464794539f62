/*
 * Runs the launcher's --render-settings entry point against a temporary root. The selected server
 * is on a local port with no listener. The test checks that a 1440×900 image file is written.
 */
package fr.valvatra.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherRenderTest {
  /**
   * JUnit gives each test a fresh directory.
   */
  @TempDir Path root;

  /** The render start writes the settings page for a root whose preferences select this machine. */
  @Test
  void rendersSettingsPage() throws Exception {
    int port;
    // Binding to port 0 and closing the socket straight away yields a port number with nothing
    // listening on it.
    try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
    Path preferences = root.resolve("runtime/launcher/preferences.properties");
    Files.createDirectories(preferences.getParent());
    Files.writeString(preferences, "count=1\nselected=0\nserver.0.name=Local\nserver.0.address=127.0.0.1:" + port + "\n");
    System.setProperty("valvatra.root", root.toString());
    Path out = root.resolve("settings.png");
    // main takes the output path as the argument after the flag.
    Launcher.main(new String[] {"--render-settings", out.toString()});
    BufferedImage image = ImageIO.read(out.toFile());
    assertEquals(1440, image.getWidth());
    assertEquals(900, image.getHeight());
  }
}
