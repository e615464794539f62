/*
 * Shows the "Changer mon skin" page, checks the chosen file on the Swing thread, then uploads on a
 * virtual thread. The upload reuses a valid session or logs in with the remembered login. Results
 * go back through invokeLater and are applied only if the page, the auth epoch and the server are
 * unchanged.
 */
package fr.valvatra.launcher;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/** "Changer mon skin": a 64×64 PNG and its model, classic or slim, uploaded to the account service. */
final class SkinMenu {
  final Launcher app;
  final LauncherMenus menus;

  SkinMenu(Launcher app) { this.app = app; this.menus = app.menus; }

  void open() {
    // The server address and auth epoch are captured at open, so late results can detect a server
    // change or a new login.
    String target = app.settings.current().address();
    long epoch = app.authEpoch;
    // Like "Mon personnage": a valid session or a remembered login is needed, else the login form.
    if ((app.session == null || !app.session.valid(target)) && !app.remembered.exists(target)) { menus.account(false, false); return; }
    JPanel body = menus.page("VOTRE PERSONNAGE", "Changer mon skin", "Une image PNG de 64 × 64 pixels, qui vous accompagne en jeu.", 520);
    // The shade showing this page; later comparisons detect that it was closed or replaced.
    var owner = menus.shade;
    body.add(LauncherMenus.label("FICHIER DU SKIN · PNG 64 × 64", 10, LauncherMenus.GOLD)); body.add(Box.createVerticalStrut(5));
    JPanel row = LauncherMenus.clear(new BorderLayout(10, 0)); row.setMaximumSize(new Dimension(Integer.MAX_VALUE, 48));
    JTextField file = LauncherMenus.field(""); file.setName("skinFile"); row.add(file, BorderLayout.CENTER);
    LauncherMenus.MenuButton browse = LauncherMenus.button("Parcourir…", false, () -> {
      JFileChooser chooser = new JFileChooser(); chooser.setFileFilter(new FileNameExtensionFilter("Image PNG", "png"));
      // Only fills the field; the file is read when the page is sent.
      if (chooser.showOpenDialog(app.frame) == JFileChooser.APPROVE_OPTION) file.setText(chooser.getSelectedFile().getPath());
    });
    browse.setPreferredSize(new Dimension(130, 48)); row.add(browse, BorderLayout.EAST); body.add(row); body.add(Box.createVerticalStrut(18));
    body.add(LauncherMenus.label("MODÈLE", 10, LauncherMenus.GOLD)); body.add(Box.createVerticalStrut(5));
    JRadioButton classic = radio("Classique · bras de 4 pixels"), slim = radio("Fin · bras de 3 pixels");
    ButtonGroup model = new ButtonGroup(); model.add(classic); model.add(slim); classic.setSelected(true);
    body.add(classic); body.add(slim);
    menus.footer("Envoyer mon skin", () -> {
      byte[] png;
      try {
        String path = file.getText().trim();
        if (path.isBlank()) throw new IllegalArgumentException("Choisis d'abord ton image PNG.");
        // Any read failure becomes an IllegalArgumentException naming the path, which menus.error
        // shows.
        try { png = Files.readAllBytes(Path.of(path)); } catch (Exception unreadable) { throw new IllegalArgumentException("Fichier illisible : " + path); }
        // The game takes a PNG of 64×64 pixels and at most 64 Kio.
        var image = png.length > 65_536 || !new String(png, 0, Math.min(8, png.length), StandardCharsets.ISO_8859_1).equals("\u0089PNG\r\n\u001a\n") ? null : ImageIO.read(new ByteArrayInputStream(png));
        if (image == null || image.getWidth() != 64 || image.getHeight() != 64) throw new IllegalArgumentException("Choisis une image PNG de 64 × 64 pixels (64 Kio maximum).");
      } catch (Exception exception) { menus.error(exception); return; }
      // The model choice is read on the Swing thread before the background thread starts.
      boolean thin = slim.isSelected(); menus.notice("Envoi du skin…");
      Thread.ofVirtual().start(() -> {
        try {
          AccountClient.Session session = app.session;
          // With no valid session, load throws if nothing is saved, and try-with-resources wipes
          // the loaded password once connect returns.
          if (session == null || !session.valid(target)) {
            try (var saved = app.remembered.load(target)) { session = AccountClient.connect(target, saved.name(), saved.password(), "", false); }
          }
          // An effectively final copy for the invokeLater lambda.
          var login = session;
          AccountClient.skin(login, png, thin);
          // Errors from the upload reach the page only while its shade and the auth epoch are
          // unchanged.
          SwingUtilities.invokeLater(() -> {
            // A stale result is dropped, and the new session is not kept either.
            if (menus.shade != owner || epoch != app.authEpoch || !target.equals(app.settings.current().address())) return;
            app.session = login; menus.notice("Skin enregistré. Retrouvez-le dans Mon personnage et en jeu.");
          });
        } catch (Exception e) { SwingUtilities.invokeLater(() -> { if (menus.shade == owner && epoch == app.authEpoch) menus.error(e); }); }
      });
    });
  }

  /**
   * Builds a transparent, left-aligned radio button in the launcher's ink colour and body font, so
   * the page background shows through.
   */
  static JRadioButton radio(String text) {
    JRadioButton radio = new JRadioButton(text); radio.setOpaque(false); radio.setForeground(ImperialStyle.INK);
    radio.setFont(ImperialStyle.body(15)); radio.setAlignmentX(Component.LEFT_ALIGNMENT); return radio;
  }
}
