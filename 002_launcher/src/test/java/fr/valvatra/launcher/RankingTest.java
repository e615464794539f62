package fr.valvatra.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Services;

/** "Classement": the page fetches https://royaume.example/classement.tsv, sent by the hosts file and trust store of the test JVM to the services stand-in. */
class RankingTest {
  static Services services;

  /**
   * Port 443 because the page's URL names no port.
   */
  @BeforeAll
  static void start() throws Exception {
    // The trust store is written before this JVM's first HTTPS connection.
    services = Services.start("port=443", "trust-store=" + System.getProperty("javax.net.ssl.trustStore"), "ranking.Aldric=980", "ranking.Bertille=12500", "ranking.Camille=45");
  }

  @AfterAll
  static void stop() { services.close(); }

  /** The rows of the ranking page, as their labels read. */
  static List<String> rows(Launcher app) {
    // The find predicate is always false, since add returns true, so every label is visited and
    // collected in order.
    List<String> rows = new ArrayList<>();
    Container list = (Container) Bench.find(app.menus.shade, JScrollPane.class, any -> true).getViewport().getView();
    // French grouping puts a no-break space in 12 500; it becomes a plain space here.
    Bench.find(list, JLabel.class, label -> !rows.add(label.getText().replace('\u202f', ' ').replace('\u00a0', ' ')));
    return rows;
  }

  /** "Classement" shows the service's ranking, "Mis à jour" for fresh data; "Actualiser" fetches it again. */
  @Test
  void showsRankingFromService(@TempDir Path dir) throws Exception {
    Launcher app = Bench.launcher(Bench.root(dir, "127.0.0.1:1"));
    Bench.click(app.surface, "Classement");
    Bench.await(() -> Bench.notice(app).startsWith("Mis à jour : "));
    // Sorted by crystals (12500, 980, 45), not in the order given to Services.
    assertEquals(List.of("#1", "<html>Bertille</html>", "12 500 cristaux", "#2", "<html>Aldric</html>", "980 cristaux", "#3", "<html>Camille</html>", "45 cristaux"), Bench.edt(() -> rows(app)));
    // The first fetch lets go of its busy flag just after handing its result over.
    Bench.await(() -> { Bench.find(app.menus.shade, AbstractButton.class, button -> button.getText().equals("Actualiser")).doClick(); return "Actualisation…".equals(Bench.notice(app)); });
    Bench.await(() -> Bench.notice(app).startsWith("Mis à jour : "));
  }

  /** Data older than three minutes is the last received, newer is an update; an empty ranking says where it starts. */
  @Test
  void labelsDataByAge(@TempDir Path dir) throws Exception {
    Launcher app = Bench.launcher(Bench.root(dir, "127.0.0.1:1"));
    // 181_000 ms is 3 min 1 s, just past the limit; 170_000 ms is 2 min 50 s, within it.
    long now = System.currentTimeMillis();
    Bench.run(() -> new LauncherRanking(app).open(new LauncherRanking.Snapshot(now - 181_000, List.of(new LauncherRanking.Entry(1, "Aldric", 980)))));
    assertTrue(Bench.notice(app).startsWith("Dernières données reçues : "));
    Bench.run(() -> new LauncherRanking(app).open(new LauncherRanking.Snapshot(now - 170_000, List.of())));
    assertTrue(Bench.notice(app).startsWith("Mis à jour : "));
    // An empty list shows this text in place of rows.
    assertNotNull(Bench.find(app.menus.shade, JTextArea.class, area -> area.getText().startsWith("Le classement commence ici.")));
  }

  /** A wrong header, a blank line inside, a bad row or value refuses the whole ranking; CRLF is read, rows past 100 are not. */
  @Test
  void refusesMalformedRanking() {
    String head = "VALVATRA-RANKING-1\t1790000000000\n";
    // Cases: empty text, header version 2, blank line, missing value, rank 0, value 0, a
    // 65-character name, a text value.
    for (String text : List.of("", "VALVATRA-RANKING-2\t1790000000000\n", head + "1\tAldric\t980\n\n2\tCamille\t45\n", head + "1\tAldric\n",
        head + "0\tAldric\t980\n", head + "1\tAldric\t0\n", head + "1\t" + "A".repeat(65) + "\t980\n", head + "1\tAldric\tbeaucoup\n"))
      assertThrows(IllegalArgumentException.class, () -> LauncherRanking.parse(text));
    assertEquals(List.of(new LauncherRanking.Entry(1, "Aldric", 980)), LauncherRanking.parse("VALVATRA-RANKING-1\t1790000000000\r\n1\tAldric\t980\r\n").entries());
    // The 101st line would be refused, so reading stops at 100; a repeated rank 1 is accepted.
    assertEquals(100, LauncherRanking.parse(head + "1\tAldric\t980\n".repeat(100) + "rien\n").entries().size());
  }
}
