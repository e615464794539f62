package fr.valvatra.launcher;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.net.URI;

import javax.swing.SwingUtilities;

/** Opens the server vote page from the launcher home. */
final class VoteAccess {
  static final String PAGE = "https://server-vote.example/valvatra";

  static void install(Launcher.Surface surface) {
    Launcher.Action button = surface.button("Voter", true, 0, 538, 200, 46, () -> open(surface.app));
    button.setToolTipText("Voter pour le serveur ValvaTra");
    button.getAccessibleContext().setAccessibleDescription("Ouvre la page de vote ValvaTra dans votre navigateur");
  }

  static void open(Launcher app) {
    // Same as DiscordAccess: browse off the UI thread, copy-the-link message on failure.
    Thread.ofVirtual().start(() -> {
      try {
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
          throw new IllegalStateException();
        }
        Desktop.getDesktop().browse(URI.create(PAGE));
      } catch (Exception error) {
        SwingUtilities.invokeLater(() -> app.menus.message(
            "Voter pour ValvaTra", "Ouvre ce lien dans ton navigateur :\n" + PAGE, "Copier le lien",
            () -> Toolkit.getDefaultToolkit().getSystemClipboard()
                .setContents(new StringSelection(PAGE), null)));
      }
    });
  }
}
