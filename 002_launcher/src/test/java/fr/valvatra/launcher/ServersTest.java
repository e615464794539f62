package fr.valvatra.launcher;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameServer;
import standin.Services;

/** "Mes serveurs" and the server scan page, opened from Réglages; the LAN part on the datagram text that DiscoveryClient parses. */
class ServersTest {
  /**
   * The 6 online on donjon is what the chosen favourite's status must report.
   */
  static GameServer local, donjon;
  // Held without address reuse, the LAN port makes the scan's own bind fail, so no scan joins the multicast group.
  static DatagramSocket lanPort;

  @BeforeAll
  static void start() throws Exception {
    // Bound once for the class, before any launcher is built.
    lanPort = new DatagramSocket(new InetSocketAddress(4445));
    local = GameServer.start("port=0", "online=2");
    donjon = GameServer.start("port=0", "online=6", "max=30");
  }

  @AfterAll
  static void stop() throws Exception { lanPort.close(); local.close(); donjon.close(); }

  @SuppressWarnings("unchecked")
  static JList<LauncherSettings.Server> list(Launcher app, String name) { return Bench.find(app.menus.shade, JList.class, list -> name.equals(list.getName())); }

  static List<LauncherSettings.Server> rows(JList<LauncherSettings.Server> list) throws Exception {
    // Read on the event thread; the cast assumes a DefaultListModel.
    return Bench.edt(() -> Collections.list(((javax.swing.DefaultListModel<LauncherSettings.Server>) list.getModel()).elements()));
  }

  /** Fills the server editor (null keeps a field) and validates it. */
  static void edit(Launcher app, String name, String address) throws Exception {
    Bench.run(() -> {
      if (name != null) Bench.find(app.menus.shade, JTextField.class, field -> "serverName".equals(field.getName())).setText(name);
      if (address != null) Bench.find(app.menus.shade, JTextField.class, field -> "serverAddress".equals(field.getName())).setText(address);
    });
    Bench.click(app.menus.shade, "Valider");
  }

  /**
   * Réglages → "Choisir ou ajouter un serveur" → "Mes favoris": add, edit, remove, choose; the choice is saved and its
   * status asked. VpsMigration has added the public server after "Local": it is the one removed.
   */
  @Test
  void editsAndChoosesFavourite(@TempDir Path dir) throws Exception {
    String first = "127.0.0.1:" + local.port(), second = "127.0.0.1:" + donjon.port();
    Launcher app = Bench.launcher(Bench.root(dir, first));
    Bench.click(app.surface, "Réglages");
    Bench.click(app.menus.shade, "Choisir ou ajouter un serveur");
    Bench.click(app.menus.shade, "Mes favoris");
    Bench.click(app.menus.shade, "Ajouter un serveur");
    edit(app, "Donjon", second);
    Bench.click(app.menus.shade, "Modifier");
    edit(app, "Donjon du Nord", null);
    // Index 1 is the public server that VpsMigration put after Local.
    Bench.run(() -> list(app, "servers").setSelectedIndex(1));
    Bench.click(app.menus.shade, "Retirer");
    List<LauncherSettings.Server> kept = List.of(new LauncherSettings.Server("Local", first), new LauncherSettings.Server("Donjon du Nord", second));
    assertEquals(kept, rows(list(app, "servers")));
    Bench.click(app.menus.shade, "Choisir ce serveur");
    assertFalse(app.menus.visible());
    // Read back from disk, so the list and selection were saved, not only shown.
    LauncherSettings saved = new LauncherSettings(dir);
    assertEquals(kept, saved.servers);
    assertEquals(1, saved.selected);
    // Waits for the status of the chosen address; 6 players shows donjon answered.
    Bench.await(() -> app.status != null && app.statusTarget.equals(second));
    assertEquals(6, app.status.players());
  }

  /** The editor refuses an address that ServerStatus.address refuses and a name outside 1 to 48 characters; the last server stays. */
  @Test
  void editorRefusesBadEntries(@TempDir Path dir) throws Exception {
    Launcher app = Bench.launcher(Bench.root(dir, "127.0.0.1:" + local.port()));
    Bench.run(app.menus::servers);
    // The first removal leaves one of the two servers; the second would empty the list and is
    // refused.
    Bench.click(app.menus.shade, "Retirer");
    Bench.click(app.menus.shade, "Retirer");
    assertEquals("Conserve au moins un serveur dans la liste.", Bench.notice(app));
    Bench.click(app.menus.shade, "Ajouter un serveur");
    String address = "Adresse attendue : 127.0.0.1:25565 ou play.exemple.fr", name = "Le nom doit contenir entre 1 et 48 caractères.";
    // 70000 is past 65535, a user part is refused, a blank name counts as empty, and 49 is one
    // past 48.
    String[][] cases = { { "Donjon", "127.0.0.1:70000", address }, { "Donjon", "joueur@127.0.0.1:25565", address }, { " ", "127.0.0.1:25565", name }, { "N".repeat(49), "127.0.0.1:25565", name } };
    for (String[] entry : cases) {
      edit(app, entry[0], entry[1]);
      assertEquals(entry[2], Bench.notice(app));
      // A refusal leaves the editor open, so the next case edits the same one.
      assertTrue(Bench.shows(app, "Nouvelle destination"));
    }
    // No refused entry reached the draft.
    assertEquals(1, app.menus.draft.size());
  }

  /**
   * The scan page lists the public directory that the services stand-in serves, skipping a bad line, and "Choisir ce
   * serveur" adds and selects the entry. A JVM reads its trust store once, so the page runs in one started with
   * -Djavax.net.ssl.trustStore, as DESIGN.md runs the launcher (main below).
   */
  @Test
  void scanPageListsDirectoryAndChooses(@TempDir Path dir) throws Exception {
    String first = "127.0.0.1:" + local.port(), second = "127.0.0.1:" + donjon.port();
    Path store = dir.resolve("trust.p12");
    String output;
    // Ruines has a bad address and is skipped; the others keep the directory's order.
    try (Services services = Services.start("port=0", "trust-store=" + store, "directory.Forteresse du Nord=" + second, "directory.Ruines=pas une adresse", "directory.Port des Brumes=" + first)) {
      Bench.root(dir, first);
      // Written after Bench.root so the directory points at this Services instance.
      Files.writeString(dir.resolve("runtime/launcher/discovery.properties"), "directory-url=" + services.origin() + "\n");
      // Headless child on the same class path, running main below.
      Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true", "-Djavax.net.ssl.trustStore=" + store,
          "-cp", System.getProperty("java.class.path"), ServersTest.class.getName(), dir.toString(), "Forteresse du Nord · Public").redirectError(ProcessBuilder.Redirect.INHERIT).start();
      if (!child.waitFor(60, TimeUnit.SECONDS)) child.destroyForcibly();
      output = new String(child.getInputStream().readAllBytes(), UTF_8);
      assertEquals(0, child.exitValue(), output);
    }
    // Local detection is unavailable because lanPort already holds 4445.
    assertEquals("Forteresse du Nord · Public\t" + second + "\nPort des Brumes · Public\t" + first + "\n2 serveur(s) détecté(s). Détection locale indisponible.\n", output);
    LauncherSettings saved = new LauncherSettings(dir);
    assertEquals(new LauncherSettings.Server("Forteresse du Nord · Public", second), saved.current());
    // Local, the public server VpsMigration adds, and the chosen entry.
    assertEquals(3, saved.servers.size());
  }

  /** The child JVM of the scan test: opens the scan page from Réglages, prints its rows and summary, then chooses the row named by the second argument. */
  public static void main(String[] arguments) throws Exception {
    Launcher app = Bench.launcher(Path.of(arguments[0]));
    Bench.click(app.surface, "Réglages");
    Bench.click(app.menus.shade, "Choisir ou ajouter un serveur");
    JList<LauncherSettings.Server> list = list(app, "discovered");
    JLabel summary = Bench.find(app.menus.shade, JLabel.class, label -> label.getText().startsWith("Recherche"));
    // The same label goes from its Recherche text to the count when the scan ends.
    Bench.await(() -> summary.getText().contains("détecté"));
    List<LauncherSettings.Server> rows = rows(list);
    rows.forEach(row -> System.out.println(row.name() + "\t" + row.address()));
    // Tags are stripped so the printed summary is plain text.
    System.out.println(summary.getText().replaceAll("<[^>]+>", "").strip());
    // A missing name gives index -1 and clears the selection, so the menus stay open and the exit
    // code is 1.
    Bench.run(() -> list.setSelectedIndex(rows.stream().map(LauncherSettings.Server::name).toList().indexOf(arguments[1])));
    Bench.click(app.menus.shade, "Choisir ce serveur");
    System.exit(app.menus.visible() ? 1 : 0);
  }

  static LauncherSettings.Server lan(String datagram, String sender) throws Exception {
    byte[] bytes = datagram.getBytes(UTF_8);
    // Padded to 1024 bytes like a receive buffer, with the datagram's own length passed apart.
    return DiscoveryClient.lan(java.util.Arrays.copyOf(bytes, 1024), bytes.length, InetAddress.getByName(sender));
  }

  /** A LAN announcement gives the server under its whole name, at the sender's address and the announced port. */
  @Test
  void lanAnnouncementGivesServer() throws Exception {
    // The ValvaTra prefix is dropped and " · Local" added; the port comes from AD, the host from
    // the sender.
    assertEquals(new LauncherSettings.Server("Mon serveur · Local", "127.0.0.1:25570"), lan("[MOTD]ValvaTra | Mon serveur[/MOTD][AD]25570[/AD][SKAR]1[/SKAR]", "127.0.0.1"));
  }

  /** A one-character name is kept and an IPv6 sender bracketed; other announcements, empty, long or control names and bad ports are refused. */
  @Test
  void lanAnnouncementRules() throws Exception {
    // ::1 comes back in full form, bracketed before the port.
    assertEquals(new LauncherSettings.Server("A · Local", "[0:0:0:0:0:0:0:1]:25570"), lan("[MOTD]ValvaTra | A[/MOTD][AD]25570[/AD][SKAR]1[/SKAR]", "::1"));
    // Refused in order: other prefix, no SKAR, empty name, 49 characters, a tab, a text port, port
    // 70000.
    for (String datagram : new String[] { "[MOTD]Autre | Mon serveur[/MOTD][AD]25570[/AD][SKAR]1[/SKAR]", "[MOTD]ValvaTra | Mon serveur[/MOTD][AD]25570[/AD]",
        "[MOTD]ValvaTra | [/MOTD][AD]25570[/AD][SKAR]1[/SKAR]", "[MOTD]ValvaTra | " + "N".repeat(49) + "[/MOTD][AD]25570[/AD][SKAR]1[/SKAR]",
        "[MOTD]ValvaTra | Mon\tserveur[/MOTD][AD]25570[/AD][SKAR]1[/SKAR]", "[MOTD]ValvaTra | Mon serveur[/MOTD][AD]port[/AD][SKAR]1[/SKAR]",
        "[MOTD]ValvaTra | Mon serveur[/MOTD][AD]70000[/AD][SKAR]1[/SKAR]" })
      assertThrows(IllegalArgumentException.class, () -> lan(datagram, "127.0.0.1"), datagram);
  }
}
