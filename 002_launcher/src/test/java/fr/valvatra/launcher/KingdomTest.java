package fr.valvatra.launcher;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import javax.swing.JLabel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameServer;

/** "Le royaume" (LauncherDashboard.kingdom), opened from the home screen's navigation. */
class KingdomTest {
  /** Open with its players and places and the response time rated; once the server stops, "Actualiser" shows it closed. */
  @Test
  void kingdomPageFollowsServer(@TempDir Path dir) throws Exception {
    // Runs in this JVM on a free port. close() below stops it.
    GameServer game = GameServer.start("port=0", "online=5", "max=40");
    Launcher app = Bench.launcher(Bench.root(dir, "127.0.0.1:" + game.port()));
    Bench.click(app.surface, "Le royaume");
    assertTrue(Bench.shows(app, "État du royaume"));
    // The page opens before the status query answers, hence the wait.
    Bench.await(() -> Bench.shows(app, "Le royaume est ouvert"));
    assertTrue(Bench.shows(app, "5 joueurs connectés · 40 places"));
    // latency is read after the wait, so the label must show exactly the measured value.
    String ping = "Temps de réponse : " + app.status.latency() + " ms · ";
    assertNotNull(Bench.find(app.menus.shade, JLabel.class, label -> label.getText().startsWith(ping)));
    game.close();
    // "Actualiser" queries again. With the server closed, that query fails.
    Bench.click(app.menus.shade, "Actualiser");
    Bench.await(() -> Bench.shows(app, "Connexion au royaume impossible"));
    assertTrue(Bench.shows(app, "Nombre de joueurs indisponible"));
  }

  /** The response time's rating: under 80 ms, under 180 ms, slower. */
  @Test
  void ratesResponseTime(@TempDir Path dir) throws Exception {
    String address = "127.0.0.1:1";
    Launcher app = Bench.launcher(Bench.root(dir, address));
    // Boundaries: 79 is under 80 and 179 is under 180, while 180 itself already counts as slower.
    Object[][] cases = { { 79L, "Très fluide" }, { 179L, "Bonne connexion" }, { 180L, "Connexion plus lente" } };
    for (Object[] entry : cases) {
      // The page reads the status as it opens; the query it starts answers later.
      assertTrue(Bench.edt(() -> { app.status = new ServerStatus(true, 1, 20, (long) entry[0], "En ligne"); app.statusTarget = address;
        new LauncherDashboard(app).kingdom(); return Bench.shows(app, "Temps de réponse : " + entry[0] + " ms · " + entry[1]); }), entry[1].toString());
    }
  }
}
