/*
 * Builds three pages on the shared menu overlay: live server status, the player's account profile,
 * and a file repair action. Each page captures the current menus.shade as its owner and, when a
 * timer tick or background result arrives, touches its widgets only if that shade is still
 * showing, so late work from a page the user left is dropped. Network and disk work runs on
 * virtual threads and its results are applied through SwingUtilities.invokeLater. profile also
 * checks the auth epoch and the selected server before applying anything.
 */
package fr.valvatra.launcher;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Account, installation and support controls focused on player decisions.
 */
final class LauncherDashboard {
  final Launcher app;
  final LauncherMenus menus;

  LauncherDashboard(Launcher app) {
    this.app = app;
    this.menus = app.menus;
  }

  void kingdom() {
    JPanel body = menus.page("EN DIRECT", "\u00c9tat du royaume",
        "Le statut est v\u00e9rifi\u00e9 toutes les huit secondes.", 480);
    var owner = menus.shade;
    JLabel state = LauncherMenus.label("V\u00e9rification\u2026", 24, ImperialStyle.INK, true);
    JLabel players = LauncherMenus.label("", 18, ImperialStyle.INK);
    JLabel ping = LauncherMenus.label("", 16, ImperialStyle.MUTED);
    body.add(state); body.add(Box.createVerticalStrut(20));
    body.add(players); body.add(Box.createVerticalStrut(12));
    body.add(ping); body.add(Box.createVerticalStrut(20));
    body.add(LauncherMenus.paragraph("Destination : " + app.settings.current().address()
        + "\nUn serveur injoignable peut \u00eatre arr\u00eat\u00e9, en maintenance ou inaccessible depuis ta connexion."));

    Runnable update = () -> {
      // Status counts as known only if it was fetched for the currently selected address, so a
      // result for a previously chosen server still reads as checking.
      boolean known = app.status != null && app.statusTarget.equals(app.settings.current().address());
      boolean online = known && app.status.online();
      state.setText(!known ? "V\u00e9rification\u2026"
          : online ? "Le royaume est ouvert" : "Connexion au royaume impossible");
      players.setText(online ? app.status.players() + " joueurs connect\u00e9s \u00b7 "
          + app.status.capacity() + " places" : "Nombre de joueurs indisponible");
      // Latency bands are under 80 ms, under 180 ms, and anything slower; e.g. 120 ms reads as a
      // good connection.
      ping.setText(online ? "Temps de r\u00e9ponse : " + app.status.latency()
          + " ms \u00b7 " + (app.status.latency() < 80 ? "Tr\u00e8s fluide"
          : app.status.latency() < 180 ? "Bonne connexion" : "Connexion plus lente")
          : "R\u00e9essaie dans quelques instants.");
    };
    // Run once now so the labels are filled without waiting a second for the first timer tick.
    update.run();
    app.refresh();
    // Each second the labels are re-read from app state; the owner check keeps a timer that
    // outlives its page from writing to labels no longer shown.
    menus.pageTimer = new Timer(1000, event -> {
      if (menus.shade == owner) update.run();
    });
    menus.pageTimer.start();
    menus.footer("Actualiser", app::refresh);
  }

  void profile() {
    String target = app.settings.current().address();
    // Captured so that background results are discarded if app.authEpoch changes before they
    // arrive.
    long epoch = app.authEpoch;
    // With neither a session valid for this server nor remembered credentials for it, the account
    // menu opens instead of this page.
    if ((app.session == null || !app.session.valid(target))
        && !app.remembered.exists(target)) {
      menus.account(false, false);
      return;
    }
    JPanel body = menus.page("VOTRE PERSONNAGE", "Mon aventure",
        "Informations priv\u00e9es de ton compte ValvaTra.", 620);
    var owner = menus.shade;
    JPanel content = LauncherMenus.clear(new BorderLayout(24, 0));
    var avatar = new CharacterPreview();
    avatar.setPreferredSize(new Dimension(220, 270));
    content.add(avatar, BorderLayout.WEST);
    JPanel details = LauncherMenus.vertical();
    JLabel name = LauncherMenus.label(app.settings.nickname, 25, ImperialStyle.INK, true);
    details.add(name); details.add(Box.createVerticalStrut(18));
    JTextArea info = LauncherMenus.paragraph("Chargement du grade, du m\u00e9tier et de la guilde\u2026");
    details.add(info);
    content.add(details, BorderLayout.CENTER);
    body.add(content); body.add(Box.createVerticalStrut(10));
    body.add(LauncherMenus.button("Tourner le personnage", false, () -> {
      // Toggles between two fixed angles: a negative angle turns to 35, any other value to -35.
      avatar.angle = avatar.angle < 0 ? 35.0 : -35.0;
      avatar.repaint();
    }));
    menus.footer("Changer mon skin", () -> new SkinMenu(app).open());
    Thread.ofVirtual().start(() -> {
      try {
        AccountClient.Session session = app.session;
        // Reconnects from remembered credentials when the in-memory session is missing or not
        // valid for this server; the loaded credentials are closed as soon as connect returns.
        if (session == null || !session.valid(target)) {
          try (var saved = app.remembered.load(target)) {
            session = AccountClient.connect(target, saved.name(), saved.password(), "", false);
          }
        }
        var login = session;
        var skin = AccountClient.skin(session, null, false);
        AccountClient.Profile p = null;
        String failure = null;
        // A profile failure is caught on its own so the name and skin still appear; a failure in
        // connect or skin goes to the outer catch instead.
        try { p = AccountClient.profile(session); }
        catch (Exception e) { failure = e.getMessage(); }
        var profile = p;
        var error = failure;
        SwingUtilities.invokeLater(() -> {
          // Drops the result if the page changed, the auth epoch moved on, or another server was
          // selected while loading.
          if (menus.shade != owner || epoch != app.authEpoch
              || !target.equals(app.settings.current().address())) return;
          app.session = login;
          name.setText(login.name());
          avatar.skin(skin);
          // Coins are grouped with the French integer format, e.g. 12500 prints with a space
          // between 12 and 500.
          if (profile != null) info.setText("Grade : " + profile.rank()
              + "\n\nM\u00e9tier : " + profile.profession()
              + "\n\nGuilde : " + profile.guild()
              + "\n\nVille : " + profile.town()
              + "\n\nSolde : " + NumberFormat
                  .getIntegerInstance(Locale.FRANCE).format(profile.coins()) + " pi\u00e8ces");
          else { info.setText("La fiche de progression est indisponible."); menus.notice(error); }
          LauncherMenus.layoutAll(owner);
        });
      } catch (Exception e) {
        SwingUtilities.invokeLater(() -> {
          // Errors follow the same owner and epoch check, so a failure from an abandoned page or
          // an earlier login stays silent.
          if (menus.shade == owner && epoch == app.authEpoch) menus.error(e);
        });
      }
    });
  }

  void repair() {
    JPanel body = menus.page("ASSISTANCE", "R\u00e9parer le jeu",
        "V\u00e9rifier les fichiers sans effacer ton aventure.", 440);
    body.add(LauncherMenus.paragraph("Les biblioth\u00e8ques, les sons, les textures et le jeu de base seront v\u00e9rifi\u00e9s. Les fichiers manquants ou ab\u00eem\u00e9s seront ret\u00e9l\u00e9charg\u00e9s.\n\nTes mondes locaux, captures et r\u00e9glages sont conserv\u00e9s. Ferme Minecraft avant de commencer. Une connexion Internet est n\u00e9cessaire."));
    menus.footer("V\u00e9rifier et r\u00e9parer", () -> {
      // repairing is set below on the event thread before the worker starts, so a second click is
      // refused at once.
      if (app.repairing || app.updating || app.launching || app.clientRunning()) {
        menus.notice("Ferme le jeu et attends la fin des op\u00e9rations en cours.");
        return;
      }
      app.repairing = true;
      var owner = menus.shade;
      // Captured at click time so the service lookup uses the server selected when the repair
      // began.
      String target = app.settings.current().address();
      menus.notice("V\u00e9rification des fichiers\u2026");
      Thread.ofVirtual().start(() -> {
        try {
          // Progress messages from the worker are posted to the event thread and shown only while
          // this page is open; the return value is the file count used in the summary.
          int count = ClientRepair.run(app.root, state -> SwingUtilities.invokeLater(() -> {
            if (menus.shade == owner) menus.notice(state);
          }));
          DirectClient.gameJava(app.root);
          var service = PublicServices.service(target);
          // A missing service is thrown as an IOException so the catch below clears repairing and
          // shows the error.
          if (service == null) throw new IOException("Service de mise \u00e0 jour indisponible.");
          boolean update = PublicUpdates.download(app.root, service);
          SwingUtilities.invokeLater(() -> {
            // repairing is cleared before the owner check, on both the success and failure paths,
            // so leaving the page never leaves the flag set.
            app.repairing = false;
            if (menus.shade != owner) return;
            // When download returns true the menu closes and PublicUpdates.check takes over;
            // otherwise a summary with the file count is shown.
            if (update) { menus.close(); PublicUpdates.check(app); }
            else menus.message("V\u00e9rification termin\u00e9e",
                count + " fichiers v\u00e9rifi\u00e9s. Le jeu est pr\u00eat.\nLes mises \u00e0 jour ValvaTra sont \u00e0 jour.",
                "Retour \u00e0 l\u2019accueil", menus::close);
          });
        } catch (Exception e) {
          SwingUtilities.invokeLater(() -> {
            app.repairing = false;
            if (menus.shade == owner) menus.error(e);
          });
        }
      });
    });
  }
}
