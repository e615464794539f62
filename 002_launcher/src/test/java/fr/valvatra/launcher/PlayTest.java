package fr.valvatra.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import javax.swing.JTextArea;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameServer;
import standin.Services;

/** JOUER and Repair as a user meets them on Linux: each goes as far as ClientRuntime, which refuses the platform. */
class PlayTest {
  /**
   * The message names the system and this JVM's os.arch, so the test expects a Linux host.
   */
  static final String REFUSED = "Plateforme Minecraft non prise en charge : Linux / " + System.getProperty("os.arch");

  static String page(Launcher app) {
    // Null when no overlay or no text area is open.
    JTextArea text = app.menus.shade == null ? null : Bench.find(app.menus.shade, JTextArea.class, any -> true);
    return text == null ? null : text.getText();
  }

  @Test
  void playGoesUpToRefusedPlatform(@TempDir Path dir) throws Exception {
    GameServer game = GameServer.start("port=0", "online=2", "max=10");
    String address = "127.0.0.1:" + game.port();
    // Both are closed when the block ends. The services accept this one account.
    try (game; Services services = Services.start("port=0", "account.Bertille=secret-123")) {
      Launcher app = Bench.launcher(Bench.root(dir, address));
      services.publish(dir, address);
      Bench.run(app::refresh);
      Bench.await(() -> app.status != null && app.status.online());
      // Online without a session: play() prepares the game files before its login step, and Linux is refused there.
      Bench.click(app.surface, "JOUER");
      // launching must fall back to false after the refusal.
      Bench.await(() -> REFUSED.equals(page(app)) && !app.launching);
      assertTrue(Bench.shows(app, "Une action n'a pas abouti"));
      // The account form JOUER opens without a session: the login sets the session and play() goes on, to the same refusal.
      Bench.run(() -> app.menus.account(false, true));
      AccountTest.fill(app, "Bertille", "secret-123", null, null, false);
      Bench.click(app.menus.shade, "Se connecter");
      Bench.await(() -> REFUSED.equals(page(app)) && !app.launching);
      // The session is tied to the server address.
      assertTrue(app.session.valid(address));
      // With that session, DirectClient's checks pass and ClientRuntime refuses the platform; its checks refuse the rest.
      AccountClient.Session session = app.session;
      assertEquals(REFUSED, assertThrows(Exception.class, () -> DirectClient.start(dir, "Bertille", address, session)).getMessage());
      // A session serves only the name it was made for.
      assertEquals("Session expirée. Reconnecte-toi dans le launcher.", assertThrows(IllegalArgumentException.class, () -> DirectClient.start(dir, "Camille", address, session)).getMessage());
      // With true and no session given, the start asks for a login.
      assertEquals("Connecte-toi dans le launcher ValvaTra.", assertThrows(IllegalArgumentException.class, () -> DirectClient.start(dir, "Bertille", true)).getMessage());
      // "B!" is shorter than 3 and holds a character outside letters, digits and _.
      assertEquals("Pseudo : 3 à 16 lettres, chiffres ou _.", assertThrows(IllegalArgumentException.class, () -> DirectClient.start(dir, "B!", false)).getMessage());
      // Offline server: "Serveur indisponible".
      game.close();
      // Closing the failure page first means "Serveur indisponible" is the page shown next.
      Bench.run(() -> { app.menus.close(); app.refresh(); });
      Bench.await(() -> !app.status.online());
      Bench.click(app.surface, "JOUER");
      // No wait needed: the offline check answers within the click's own event.
      assertTrue(Bench.shows(app, "Serveur indisponible"));
    }
  }

  @Test
  void repairStopsAtRefusedPlatform(@TempDir Path dir) throws Exception {
    Launcher app = Bench.launcher(Bench.root(dir, "127.0.0.1:25565"));
    Bench.run(app.menus::settingsHub);
    Bench.click(app.menus.shade, "Vérifier et réparer le jeu");
    Bench.click(app.menus.shade, "Vérifier et réparer");
    // A repair refusal goes to the notice, not to a page, and repairing must end false.
    Bench.await(() -> REFUSED.equals(Bench.notice(app)) && !app.repairing);
  }
}
