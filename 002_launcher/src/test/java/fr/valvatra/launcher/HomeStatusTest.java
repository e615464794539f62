/*
 * Checks that the home status tracks a real game server process. A separate JVM runs it on a free
 * port with fixed counts. The launcher is pointed at it and then refreshed once while the server
 * runs and again after it has ended. Because results arrive later, each refresh is followed by
 * polling.
 */
package fr.valvatra.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HomeStatusTest {
  /**
   * The home status follows the game server stand-in, started by the README's command: online with its counts, then
   * "Indisponible" once nothing listens.
   */
  @Test
  void homeStatusFollowsGameServer(@TempDir Path dir) throws Exception {
    // Starts a child JVM with this JVM's own executable. The classpath is relative to the working
    // directory, and port=0 lets the server pick a free port.
    Process game = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), "-cp",
        "../stubs/target/classes:../stubs/target/lib/*", "standin.GameServer", "port=0", "online=7", "max=50").start();
    // Blocks until the child writes its first line, which must contain the address it listens on.
    String started = new BufferedReader(new InputStreamReader(game.getInputStream())).readLine();
    String address = started.substring(started.indexOf("127.0.0.1:"));
    Launcher app = Bench.launcher(Bench.root(dir, address));
    Bench.run(app::refresh);
    Bench.await(() -> app.status != null);
    assertEquals(address, app.statusTarget);
    assertTrue(app.status.online());
    assertEquals(7, app.status.players());
    assertEquals(50, app.status.capacity());
    Bench.paint(app.surface);
    game.destroy();
    // Waits for the exit so the port is closed before the next refresh queries it.
    game.waitFor();
    Bench.run(app::refresh);
    Bench.await(() -> !app.status.online());
    assertEquals("Indisponible", app.status.detail());
    assertFalse(app.menus.visible());
  }
}
