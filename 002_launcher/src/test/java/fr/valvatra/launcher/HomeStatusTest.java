package fr.valvatra.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameServer;

class HomeStatusTest {
  /** The home status follows the game server stand-in: online with its counts, then "Indisponible" once nothing listens. */
  @Test
  void homeStatusFollowsGameServer(@TempDir Path dir) throws Exception {
    GameServer game = GameServer.start("port=0", "online=7", "max=50");
    String address = "127.0.0.1:" + game.port();
    Launcher app = Bench.launcher(Bench.root(dir, address));
    Bench.run(app::refresh);
    Bench.await(() -> app.status != null);
    assertEquals(address, app.statusTarget);
    assertTrue(app.status.online());
    assertEquals(7, app.status.players());
    assertEquals(50, app.status.capacity());
    Bench.paint(app.surface);
    game.close();
    Bench.run(app::refresh);
    Bench.await(() -> !app.status.online());
    assertEquals("Indisponible", app.status.detail());
    assertFalse(app.menus.visible());
  }
}
