/*
 * Checks VpsMigration.apply on the launcher's preferences file. It appends the public server to
 * saved favourites without moving the selection. It acts only once per root, so a later removal by
 * the user and a root first seen without preferences are both left as they are.
 */
package fr.valvatra.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VpsMigrationTest {
  @TempDir Path root;

  /** Saved favourites get the public server once; the selection stays, and a later removal holds. */
  @Test
  void addsPublicServerOnce() throws Exception {
    Path preferences = root.resolve("runtime/launcher/preferences.properties");
    Files.createDirectories(preferences.getParent());
    // One favourite at selected index 0, in the keys that LauncherSettings reads: count, selected
    // and server.N.name/address.
    Files.writeString(preferences, "count=1\nselected=0\nserver.0.name=Local\nserver.0.address=127.0.0.1:25599\n");
    VpsMigration.apply(root);
    LauncherSettings settings = new LauncherSettings(root);
    assertEquals(List.of(new LauncherSettings.Server("Local", "127.0.0.1:25599"),
        new LauncherSettings.Server("ValvaTra", "203.0.113.10:25565")), settings.servers);
    assertEquals("127.0.0.1:25599", settings.current().address());
    // Dropping the added entry, saving and applying again shows that the migration does not add it
    // back.
    settings.servers.removeLast();
    settings.save();
    VpsMigration.apply(root);
    assertEquals(1, new LauncherSettings(root).servers.size());
  }

  /** A root that starts without preferences has the defaults and is never migrated later. */
  @Test
  void leavesFreshRootAlone() throws Exception {
    VpsMigration.apply(root);
    Path preferences = root.resolve("runtime/launcher/preferences.properties");
    assertFalse(Files.exists(preferences));
    // Written only after the first apply, so the second apply must treat this root as already
    // handled and keep its single server.
    Files.writeString(preferences, "count=1\nselected=0\nserver.0.name=Local\nserver.0.address=127.0.0.1:25599\n");
    VpsMigration.apply(root);
    assertEquals(1, new LauncherSettings(root).servers.size());
  }
}
