/*
 * Adds a Discord button to the launcher surface and opens invitation links in the system browser.
 * Opening runs on a virtual thread because browsing can block. When the desktop cannot browse, or
 * the attempt fails, a message with the link and a copy-to-clipboard action is shown on the Swing
 * event thread.
 */
package fr.valvatra.launcher;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.net.URI;

import javax.swing.SwingUtilities;

/** Opens the community Discord invitation from the launcher home. */
final class DiscordAccess {
  static final String INVITE = "https://community-invite.example/join";

  static void install(Launcher.Surface surface) {
    // The button sits at x 0, y 480 and is 200 by 46 pixels.
    Launcher.Action button = surface.button("Discord", true, 0, 480, 200, 46, () -> open(surface.app));
    button.setToolTipText("Rejoindre la communauté ValvaTra sur Discord");
    button.getAccessibleContext().setAccessibleDescription("Ouvre l’invitation Discord ValvaTra dans votre navigateur");
  }

  static void open(Launcher app) {
    open(app, "Rejoindre Discord", INVITE);
  }

  /** Opens the link in the browser, or shows it with a "Copier le lien" button. */
  static void open(Launcher app, String title, String link) {
    Thread.ofVirtual().start(() -> {
      try {
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
          // An unsupported desktop is turned into an exception so it takes the same fallback path
          // as a failed browse call.
          throw new IllegalStateException();
        }
        Desktop.getDesktop().browse(URI.create(link));
      } catch (Exception error) {
        // Swing components may only be touched on the event dispatch thread, so the fallback
        // dialog is queued there.
        SwingUtilities.invokeLater(() -> app.menus.message(
            title, "Ouvre ce lien dans ton navigateur :\n" + link, "Copier le lien",
            () -> Toolkit.getDefaultToolkit().getSystemClipboard()
                .setContents(new StringSelection(link), null)));
      }
    });
  }
}
