package fr.valvatra.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import javax.swing.JCheckBox;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Graphismes et performances": the "Activer les shaders" choice. */
class GraphicsTest {
  /**
   * Searches only the overlay, so this fails unless the graphics page is open.
   */
  static JCheckBox shaders(Launcher app) { return Bench.find(app.menus.shade, JCheckBox.class, box -> box.getText().equals("Activer les shaders")); }

  static String read(Path file, String key) throws Exception {
    Properties properties = new Properties();
    // Properties.load reads the file as ISO-8859-1, and getProperty returns null for an absent
    // key.
    try (var in = Files.newInputStream(file)) { properties.load(in); }
    return properties.getProperty(key);
  }

  /** Réglages → "Graphismes et performances": shaders turned off and saved to both files, then read back by the page. */
  @Test
  void savesShaderChoice(@TempDir Path dir) throws Exception {
    Launcher app = Bench.launcher(Bench.root(dir, "127.0.0.1:1"));
    Bench.click(app.surface, "Réglages");
    Bench.click(app.menus.shade, "Graphismes et performances");
    // Shaders start selected when neither file exists yet.
    assertTrue(shaders(app).isSelected());
    Bench.run(() -> shaders(app).doClick());
    Bench.click(app.menus.shade, "Enregistrer");
    // Saving closes the overlay.
    assertFalse(app.menus.visible());
    Path iris = dir.resolve("runtime/client/config/iris.properties");
    assertEquals("false", read(iris, "enableShaders"));
    // Saving writes the pack name to the client file as well as the switch.
    assertEquals("ComplementaryReimagined_r5.9.3.zip", read(iris, "shaderPack"));
    assertEquals("false", read(dir.resolve("runtime/launcher/graphics.properties"), "iris.enabled"));
    // Reopening the page reads the saved choice back, so the box must now be cleared.
    Bench.run(app.menus::graphics);
    assertFalse(shaders(app).isSelected());
  }

  /** While this install's client runs, saving is refused and nothing is written. */
  @Test
  void refusedWhileClientRuns(@TempDir Path dir) throws Exception {
    Launcher app = Bench.launcher(Bench.root(dir, "127.0.0.1:1"));
    // A process whose arguments name this install's client folder and the game's main class, as clientRunning() looks
    // for; it waits on its input and ends with it.
    Process client = new ProcessBuilder("sh", "-c", "read line", dir.resolve("runtime/client").toString(), "net.minecraft.client.main.Main").start();
    // destroy() in finally keeps the sh process from outliving the test.
    try {
      Bench.run(app.menus::graphics);
      Bench.run(() -> shaders(app).doClick());
      Bench.click(app.menus.shade, "Enregistrer");
      assertEquals("Ferme Minecraft pour modifier ce choix depuis le launcher, ou utilise les options graphiques en jeu.", Bench.notice(app));
      // The refusal happens before any write, so neither file exists afterwards.
      assertFalse(Files.exists(dir.resolve("runtime/client/config/iris.properties")));
      assertFalse(Files.exists(dir.resolve("runtime/launcher/graphics.properties")));
    } finally { client.destroy(); }
  }
}
