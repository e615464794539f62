package fr.valvatra.launcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Once per install, adds the public server on its VPS address to favourites saved before the move;
 * the selection is kept. A root without preferences already starts from that address.
 */
final class VpsMigration {
  static void apply(Path root) throws IOException {
    Path marker = root.resolve("runtime/launcher/vps-migration.complete");
    // The marker makes this run once per install.
    if (Files.exists(marker)) {
      return;
    }
    // With no preferences, the defaults already use the new address.
    if (Files.exists(root.resolve("runtime/launcher/preferences.properties"))) {
      LauncherSettings settings = new LauncherSettings(root);
      // The server is not added twice if its address is already a favourite.
      if (settings.servers.stream().noneMatch(server -> server.address().equals(ClientServerDefaults.ADDRESS))) {
        settings.servers.add(new LauncherSettings.Server("ValvaTra", ClientServerDefaults.ADDRESS));
        settings.save();
      }
    }
    // The marker is written even when nothing was added, so the check never runs again.
    Files.createDirectories(marker.getParent());
    Files.writeString(marker, "ValvaTra VPS address added\n");
  }
}
