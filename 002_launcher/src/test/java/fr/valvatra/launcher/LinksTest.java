package fr.valvatra.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.HeadlessException;
import java.nio.file.Path;
import javax.swing.JTextArea;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LinksTest {
  /** "Discord" and "Voter" with no browser (headless): the link is shown, and "Copier le lien" closes it and hands it to the system clipboard, which headless refuses. */
  @Test
  void discordAndVoteShowTheirLink(@TempDir Path dir) throws Exception {
    Launcher app = Bench.launcher(Bench.root(dir, "127.0.0.1:1"));
    // Each case gives the button, the page heading and the link shown.
    String[][] cases = { { "Discord", "Rejoindre Discord", "https://community-invite.example/join" }, { "Voter", "Voter pour ValvaTra", "https://server-vote.example/valvatra" } };
    for (String[] entry : cases) {
      Bench.click(app.surface, entry[0]);
      Bench.await(() -> Bench.shows(app, entry[1]));
      // Without a browser, the link appears in a text area after an instruction line.
      assertEquals("Ouvre ce lien dans ton navigateur :\n" + entry[2], Bench.find(app.menus.shade, JTextArea.class, any -> true).getText());
      // The page closes before the clipboard call, so the overlay is gone even though the click
      // throws.
      assertThrows(HeadlessException.class, () -> Bench.click(app.menus.shade, "Copier le lien"));
      assertFalse(app.menus.visible());
    }
  }
}
