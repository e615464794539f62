package fr.valvatra.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameServer;
import standin.Services;

/** The account jobs, from the launcher's pages through AccountClient to the services stand-in. */
class AccountTest {
  static GameServer game;
  static Services services;
  static String address;
  /**
   * Painted only by skin(true), so finding it in a render proves the account's skin was drawn.
   */
  static final int FACE = 0xffcc3333;

  @BeforeAll
  static void start() throws Exception {
    game = GameServer.start("port=0", "online=3", "max=20");
    // Port 0 binds a free port; port() reports it.
    address = "127.0.0.1:" + game.port();
    services = Services.start("port=0", "activation.Aldric=ROI-2026", "account.Bertille=secret-123", "account.Camille=secret-456",
        "profile.Bertille=Noble;Forgeron;Les Lames d'Or;Valdor;12500");
  }

  @AfterAll
  static void stop() throws Exception { game.close(); services.close(); }

  Launcher launcher(Path dir) throws Exception {
    // Publishes the account service for this server, so AccountClient finds it under the test
    // root.
    Bench.root(dir, address); services.publish(dir, address);
    return Bench.launcher(dir);
  }

  /** Fills the open login or create form; null leaves a field as it is. */
  static void fill(Launcher app, String name, String password, String confirmation, String code, boolean remember) throws Exception {
    Bench.run(() -> {
      var shade = app.menus.shade;
      if (name != null) Bench.find(shade, JTextField.class, field -> "nickname".equals(field.getName())).setText(name);
      // The predicate gathers every password field in form order and matches none.
      var passwords = new java.util.ArrayList<JPasswordField>();
      Bench.find(shade, JPasswordField.class, field -> !passwords.add(field));
      // The first field is the password; a second one exists only on the create form, as the
      // confirmation.
      passwords.get(0).setText(password);
      if (confirmation != null) passwords.get(1).setText(confirmation);
      if (code != null) Bench.find(shade, JTextField.class, field -> "invitation".equals(field.getName())).setText(code);
      Bench.find(shade, JCheckBox.class, box -> "remember".equals(box.getName())).setSelected(remember);
    });
  }

  static BufferedImage skin(boolean face) {
    BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
    // x and y 8..15 is the head's front face: head texture origin 0, 0 with depth 8 puts the face
    // at 8, 8, 8 × 8. skin(false) fills it with another colour, so drawn() is false.
    for (int y = 8; y < 16; y++) for (int x = 8; x < 16; x++) image.setRGB(x, y, face ? FACE : 0xff3366cc);
    return image;
  }

  static boolean drawn(BufferedImage image) { return Arrays.stream(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth())).anyMatch(pixel -> pixel == FACE); }

  /** "Créer / activer un compte" with the reserved name's code: the session is set and the service's spelling shown. */
  @Test
  void createsAccountWithActivationCode(@TempDir Path dir) throws Exception {
    Launcher app = launcher(dir);
    Bench.run(app.surface::toggleAccount);
    Bench.click(app.surface, "Mon compte");
    Bench.click(app.menus.shade, "Créer / activer un compte");
    // Typed in lowercase; the session below carries the service's spelling.
    fill(app, "aldric", "royaume-1", "royaume-1", "ROI-2026", false);
    Bench.click(app.menus.shade, "Activer mon compte");
    Bench.await(() -> app.session != null);
    assertEquals("Aldric", app.session.name());
    assertTrue(app.session.valid(address));
    assertFalse(app.menus.visible());
    Bench.paint(app.surface);
    assertEquals("Aldric", app.surface.accountControl.getText());
    // The accepted name also becomes the saved nickname.
    assertEquals("Aldric", new LauncherSettings(dir).nickname);
  }

  /** A login with "Se souvenir de moi" is saved; a later start logs in by itself once the server is online, and JOUER's login step uses it. */
  @Test
  void rememberedLoginServesAutomaticLoginAndPlay(@TempDir Path dir) throws Exception {
    Launcher first = launcher(dir);
    Bench.run(first::preferences);
    fill(first, "Bertille", "secret-123", null, null, true);
    Bench.click(first.menus.shade, "Se connecter");
    Bench.await(() -> first.session != null);
    // Checked right away, before any restart.
    assertTrue(first.remembered.exists(address));

    // A second launcher on the same directory acts as a restart.
    Launcher app = Bench.launcher(dir);
    Bench.run(app::refresh);
    Bench.await(() -> app.session != null);
    assertEquals("Bertille", app.session.name());
    // play() prepares the game runtime before its login step, and Linux is refused there, so the
    // step is called as play() calls it.
    Bench.run(() -> { app.session = null; app.automaticLogin(true); });
    Bench.await(() -> app.session != null && !app.authenticating && !app.launching);
    assertTrue(app.session.valid(address));
  }

  /** "Se déconnecter" forgets the saved login and the session. */
  @Test
  void logoutForgetsSavedLoginAndSession(@TempDir Path dir) throws Exception {
    Launcher app = launcher(dir);
    // Both a saved login and a session exist, so logout has to clear each one.
    app.remembered.save(address, "Bertille", "secret-123".toCharArray());
    app.session = AccountClient.connect(address, "Bertille", "secret-123".toCharArray(), "", false);
    Bench.run(app::preferences);
    assertTrue(Bench.shows(app, "Bienvenue, Aventurier"));
    Bench.click(app.menus.shade, "Se déconnecter");
    assertNull(app.session);
    assertFalse(app.remembered.exists(address));
    Bench.run(app::preferences);
    assertTrue(Bench.shows(app, "Connexion"));
  }

  /** "Mon personnage": the profile from the service, the character drawn from the account's skin, and turned. */
  @Test
  void characterPageShowsProfileAndSkin(@TempDir Path dir) throws Exception {
    Launcher app = launcher(dir);
    app.session = AccountClient.connect(address, "Bertille", "secret-123".toCharArray(), "", false);
    ImageIO.write(skin(true), "png", dir.resolve("skin.png").toFile());
    AccountClient.skin(app.session, Files.readAllBytes(dir.resolve("skin.png")), false);
    Bench.run(() -> new LauncherDashboard(app).profile());
    CharacterPreview preview = Bench.find(app.menus.shade, CharacterPreview.class, any -> true);
    Bench.await(() -> preview.skin != null);
    // Thin and normal no-break spaces are replaced, since the grouped number "12 500" may be
    // formatted with either.
    String info = Bench.find(app.menus.shade, JTextArea.class, area -> area.getText().startsWith("Grade")).getText().replace('\u202f', ' ').replace('\u00a0', ' ');
    assertEquals("Grade : Noble\n\nMétier : Forgeron\n\nGuilde : Les Lames d'Or\n\nVille : Valdor\n\nSolde : 12 500 pièces", info);
    BufferedImage front = Bench.paint(preview);
    assertTrue(drawn(front));
    Bench.click(app.menus.shade, "Tourner le personnage");
    // One click turns the figure from 35 to −35 degrees.
    assertEquals(-35.0, preview.angle);
    // The turned render must differ from the front one.
    assertNotEquals(Arrays.toString(front.getRGB(0, 0, front.getWidth(), front.getHeight(), null, 0, front.getWidth())),
        Arrays.toString(Bench.paint(preview).getRGB(0, 0, front.getWidth(), front.getHeight(), null, 0, front.getWidth())));
  }

  /** "Changer mon skin": a slim 64×64 PNG uploaded, then read back by "Mon personnage". */
  @Test
  void uploadsSkinReadBackByCharacterPage(@TempDir Path dir) throws Exception {
    Launcher app = launcher(dir);
    app.session = AccountClient.connect(address, "Camille", "secret-456".toCharArray(), "", false);
    Path png = dir.resolve("camille.png");
    ImageIO.write(skin(true), "png", png.toFile());
    Bench.run(app.surface::toggleAccount);
    Bench.click(app.surface, "Changer mon skin");
    Bench.run(() -> {
      Bench.find(app.menus.shade, JTextField.class, field -> "skinFile".equals(field.getName())).setText(png.toString());
      Bench.find(app.menus.shade, JRadioButton.class, radio -> radio.getText().startsWith("Fin")).setSelected(true);
    });
    Bench.click(app.menus.shade, "Envoyer mon skin");
    Bench.await(() -> Bench.notice(app).startsWith("Skin enregistré"));
    Bench.run(() -> new LauncherDashboard(app).profile());
    CharacterPreview preview = Bench.find(app.menus.shade, CharacterPreview.class, any -> true);
    Bench.await(() -> preview.skin != null);
    assertTrue(preview.skin.slim());
    // 12, 12 lies inside the head's front face, so the uploaded pixels came back unchanged.
    assertEquals(FACE, preview.skin.texture().getRGB(12, 12));
  }

  /** A wrong password: the service's message on the form, and "Connexion enregistrée refusée" for a saved one. */
  @Test
  void wrongPasswordIsRefused(@TempDir Path dir) throws Exception {
    Launcher app = launcher(dir);
    Bench.run(app::preferences);
    fill(app, "Bertille", "mauvais-mot", null, null, false);
    Bench.click(app.menus.shade, "Se connecter");
    Bench.await(() -> "Pseudo ou mot de passe incorrect.".equals(Bench.notice(app)));
    assertNull(app.session);
    app.remembered.save(address, "Bertille", "ancien-mot".toCharArray());
    // The form is closed first, so the automatic login runs with the outdated saved password.
    Bench.run(() -> { app.menus.close(); app.automaticLogin(true); });
    Bench.await(() -> "Connexion enregistrée refusée. Vérifie ton mot de passe.".equals(Bench.notice(app)));
    assertNull(app.session);
  }

  /** The form refuses a bad name, a short password and a confirmation that differs, before any request. */
  @Test
  void formRefusesBadInput(@TempDir Path dir) throws Exception {
    Launcher app = launcher(dir);
    Bench.run(() -> app.menus.account(true, false));
    String[][] cases = { { "ab", "royaume-1", "royaume-1", "Choisis un pseudo de 3 à 16 lettres, chiffres ou _." },
        { "Denis", "12345", "12345", "Mot de passe : 6 à 128 caractères." },
        { "Denis", "royaume-1", "royaume-2", "Les deux mots de passe sont différents." } };
    for (String[] entry : cases) {
      fill(app, entry[0], entry[1], entry[2], "", false);
      Bench.click(app.menus.shade, "Activer mon compte");
      assertEquals(entry[3], Bench.notice(app));
    }
    // Nothing reached the service: Denis has no account.
    assertThrows(IllegalArgumentException.class, () -> AccountClient.connect(address, "Denis", "royaume-1".toCharArray(), "", false));
  }

  /** An expired session is not used: the pages ask for a login, JOUER's client refuses it, and the service refuses a grant it no longer holds. */
  @Test
  void expiredSessionIsRefused(@TempDir Path dir) throws Exception {
    Launcher app = launcher(dir);
    // Any 43-character value will do; in the first half, expiry alone decides.
    String credential = "A".repeat(43);
    // Expired by one millisecond, so valid() is false and the pages ask for a login without
    // calling the service.
    app.session = new AccountClient.Session(address, "Bertille", credential, credential, System.currentTimeMillis() - 1);
    Bench.run(() -> new LauncherDashboard(app).profile());
    assertTrue(Bench.shows(app, "Connexion"));
    Bench.run(() -> new SkinMenu(app).open());
    assertTrue(Bench.shows(app, "Connexion"));
    assertEquals("Session expirée. Reconnecte-toi dans le launcher.",
        assertThrows(IllegalArgumentException.class, () -> DirectClient.start(dir, "Bertille", address, app.session)).getMessage());
    // Valid locally for 60 s, so the page calls the service, which refuses a grant it never
    // issued.
    app.session = new AccountClient.Session(address, "Bertille", credential, credential, System.currentTimeMillis() + 60_000);
    Bench.run(() -> new LauncherDashboard(app).profile());
    Bench.await(() -> "Session expirée. Reconnecte-toi.".equals(Bench.notice(app)));
  }
}
