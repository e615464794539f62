package fr.valvatra.launcher;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public final class Launcher {
    final Path root = PublicServices.root();
    static final Color IVORY = new Color(240, 232, 216), MUTED = new Color(171, 169, 159), RED = new Color(176, 47, 37), GREEN = new Color(101, 184, 120);
    final LauncherMenus menus = new LauncherMenus(this);
    LauncherSettings settings; JFrame frame; Surface surface; BufferedImage art, logo; AccountClient.Session session; RememberedLogin remembered;
    volatile long authEpoch;
    boolean authenticating, launching, updating, repairing;
    String autoAttempt = "";
    ServerStatus status; String statusTarget = ""; final AtomicBoolean checking = new AtomicBoolean(); Timer timer;

    public static void main(String[] args) throws Exception {
        if (Arrays.asList(args).contains("--skip-update")) System.setProperty("valvatra.skipUpdate", "true");
        SwingUtilities.invokeAndWait(() -> {
        try {
            var launcher = new Launcher();
            launcher.load();
            // Render mode paints one 1440x900 frame, optionally with a menu open, into the PNG
            // named by the second argument instead of showing a window.
            if (args.length == 2 && args[0].startsWith("--render")) {
                launcher.status = ServerStatus.query(launcher.settings.current().address());
                launcher.statusTarget = launcher.settings.current().address();
                launcher.surface = new Surface(launcher);
                launcher.surface.setSize(1440, 900); launcher.surface.doLayout();
                if (args[0].equals("--render-settings")) launcher.preferences();
                if (args[0].equals("--render-graphics")) launcher.menus.graphics();
                if (args[0].equals("--render-register")) launcher.menus.account(true, false);
                if (args[0].equals("--render-servers")) launcher.servers();
                if (args[0].equals("--render-worlds")) launcher.news();
                LauncherMenus.layoutAll(launcher.surface);
                BufferedImage image = new BufferedImage(1440, 900, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics(); launcher.surface.printAll(g); g.dispose();
                ImageIO.write(image, "png", Path.of(args[1]).toFile());
                // The discovery timer is stopped so the headless render does not keep the process
                // alive.
                if (launcher.menus.discoveryTimer != null) launcher.menus.discoveryTimer.stop();
            } else launcher.show();
        } catch (Exception e) { if (args.length > 0) throw new RuntimeException(e); LauncherMenus.fatal(e.getMessage()); }
        });
    }

    void load() throws Exception {
        VpsMigration.apply(root);
        settings = new LauncherSettings(root);
        remembered = new RememberedLogin(root);
        // The crest is required, being used for the window icons and the account button; a missing
        // resource fails the load.
        try (var input = Launcher.class.getResourceAsStream("/art/imperial-crest.png")) { if (input == null) throw new IllegalStateException("Logo manquant"); logo = ImageIO.read(input); }
        try (var input = Launcher.class.getResourceAsStream("/art/launcher-world.png")) { if (input != null) art = ImageIO.read(input); }
        // The background art is also required, so a missing resource stops startup here.
        if (art == null) throw new IllegalStateException("Illustration manquante : recompiler le launcher.");
        UIManager.put("Panel.background", ImperialStyle.STONE); UIManager.put("OptionPane.background", ImperialStyle.STONE);
        UIManager.put("OptionPane.messageForeground", ImperialStyle.INK); UIManager.put("Label.foreground", ImperialStyle.INK);
        UIManager.put("List.background", new Color(0xF2EEE5)); UIManager.put("List.foreground", ImperialStyle.INK);
        UIManager.put("List.selectionBackground", new Color(0xD8C9AB)); UIManager.put("TextField.background", new Color(0xF2EEE5));
        UIManager.put("TextField.foreground", ImperialStyle.INK); UIManager.put("TextField.caretForeground", ImperialStyle.INK);
    }

    void show() {
        frame = new JFrame("ValvaTra • Votre aventure commence ici"); frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        surface = new Surface(this); frame.setContentPane(surface); frame.setIconImages(List.of(logo.getScaledInstance(32, 32, Image.SCALE_SMOOTH), logo.getScaledInstance(48, 48, Image.SCALE_SMOOTH), logo.getScaledInstance(256, 256, Image.SCALE_SMOOTH))); frame.setMinimumSize(new Dimension(1060, 700)); frame.setSize(1440, 940); frame.setLocationRelativeTo(null);
        // Closing the window stops the status timer, the film and any open menu so no background
        // work outlives the frame.
        frame.addWindowListener(new WindowAdapter() { @Override public void windowClosed(WindowEvent event) { if (timer != null) timer.stop(); surface.film.close(); menus.close(); } });
        // Updates and the first status query run right after the frame appears, then status is
        // polled every 8 seconds.
        frame.setVisible(true); PublicUpdates.check(this); refresh(); timer = new Timer(8_000, event -> refresh()); timer.start();
    }

    void refresh() {
        // Only one status query runs at a time; a refresh requested while one is in flight is
        // dropped rather than queued, and the flag is cleared on the Swing thread before the
        // result is applied.
        if (!checking.compareAndSet(false, true)) return;
        var address = settings.current().address();
        Thread.ofVirtual().start(() -> {
            var result = ServerStatus.query(address);
            SwingUtilities.invokeLater(() -> {
                checking.set(false);
                // A result for an address that is no longer selected is discarded and a fresh
                // query is started for the current one. A successful result tries the remembered
                // login once per address, since autoAttempt blocks a retry on every 8-second tick.
                if (address.equals(settings.current().address())) { status = result; statusTarget = address; surface.repaint(); if (result.online() && !menus.visible() && !autoAttempt.equals(address)) { autoAttempt = address; automaticLogin(false); } }
                else refresh();
            });
        });
    }

    void error(Exception error) { menus.error(error); }

    /**
     * A client counts as running when some process was given this install's runtime/client path
     * together with the vanilla or Fabric main class; processes whose arguments cannot be read are
     * treated as having none.
     */
    boolean clientRunning() {
        var client = root.resolve("runtime/client").toString();
        return ProcessHandle.allProcesses().anyMatch(process -> {
            var arguments = Arrays.asList(process.info().arguments().orElse(new String[0]));
            return arguments.contains(client) && (arguments.contains("net.minecraft.client.main.Main") || arguments.contains("net.fabricmc.loader.impl.launch.knot.KnotClient"));
        });
    }

    void play() {
        // Any one of these four flags blocks a launch, so two clients or a launch during an update
        // cannot start from repeated clicks.
        if (launching || authenticating || updating || repairing) return;
        if (clientRunning()) { menus.message("Votre aventure est déjà ouverte", "Le client ValvaTra est en cours d'exécution.\nRetrouvez votre partie ou choisissez un serveur dans son menu Multijoueur.", "Compris", () -> {}); return; }
        // Status is trusted only if it was fetched for the currently selected address and reported
        // online; otherwise a new query is fired and the player is pointed to the server list.
        if (status == null || !statusTarget.equals(settings.current().address()) || !status.online()) { refresh(); menus.message("Serveur indisponible", "Cette destination ne répond pas pour le moment. Réessayez plus tard ou choisissez un autre serveur.", "Mes serveurs", this::servers); return; }
        // A session only counts for the address it was made for; an invalid one is cleared before
        // trying the remembered login, or the account form if none exists.
        if (session == null || !session.valid(settings.current().address())) { session = null; if (!automaticLogin(true)) menus.account(false, true); return; }
        // The session is taken and cleared before launching, so it is used by one client start
        // only; the next play needs a fresh login.
        var connection = session;
        session = null;
        launching = true; surface.play.setEnabled(false); surface.play.setText("LANCEMENT…");
        var address = settings.current().address(); var nickname = connection.name();
        Thread.ofVirtual().start(() -> {
            // The launcher window is disposed only once the client reports ready; on failure it
            // stays open and shows the error.
            try { var process = DirectClient.start(root, nickname, address, connection); DirectClient.awaitReady(root, process); SwingUtilities.invokeLater(() -> { if (timer != null) timer.stop(); if (menus.discoveryTimer != null) menus.discoveryTimer.stop(); if (frame != null) frame.dispose(); }); }
            catch (Exception error) { SwingUtilities.invokeLater(() -> error(error)); }
            finally { SwingUtilities.invokeLater(() -> { launching = false; surface.play.setText("JOUER"); surface.play.setEnabled(!menus.visible()); }); }
        });
    }

    boolean automaticLogin(boolean afterPlay) {
        var address = settings.current().address();
        // A login already in progress counts as handled, so the caller neither opens the account
        // menu nor starts a second attempt.
        if (authenticating) return true;
        if (!remembered.exists(address)) return false;
        authenticating = true; var epoch = authEpoch; surface.play.setText("CONNEXION…");
        Thread.ofVirtual().start(() -> {
            AccountClient.Session connected = null; Exception failure = null;
            try (var saved = remembered.load(address)) { connected = AccountClient.connect(address, saved.name(), saved.password(), "", false); }
            catch (Exception error) { failure = error; }
            var result = connected; var error = failure;
            SwingUtilities.invokeLater(() -> {
                authenticating = false; surface.play.setText("JOUER");
                // The epoch and address captured before the login started must still match; if
                // either changed meanwhile, this late result is ignored so it cannot install a
                // session for another server.
                if (authEpoch != epoch || !address.equals(settings.current().address())) return;
                if (result != null) { session = result; settings.nickname = result.name(); surface.repaint(); if (afterPlay) play(); }
                else if (afterPlay) { menus.account(false, true); menus.notice(error instanceof IllegalArgumentException ? "Connexion enregistrée refusée. Vérifie ton mot de passe." : "Connexion automatique indisponible. Tu peux réessayer ou saisir ton mot de passe."); }
            });
        });
        // True means an attempt was started (or was already running); false only when nothing is
        // remembered for this address, which lets play() fall back to the account menu.
        return true;
    }

    void servers() { menus.discovered(); }
    void preferences() { menus.preferences(); }
    void news() { menus.news(); }
    void trailer() { menus.close(); surface.film.toggle(); }

    static final class Surface extends JPanel {
        final Launcher app;
        final java.util.Map<JComponent, Rectangle> positions = new LinkedHashMap<>();
        final Action play, accountControl;
        final RoyalLauncherHome.Background home = new RoyalLauncherHome.Background();
        final LauncherFilm film;
        final java.util.List<Action> accountItems = new ArrayList<>();
        private boolean accountOpen;

        Surface(Launcher app) {
            this.app = app; setLayout(null); setBackground(ImperialStyle.STONE);
            film = new LauncherFilm(app); add(film); positions.put(film, new Rectangle(462, 112, 720, 405));
            button("Accueil", true, 0, 248, 200, 46, () -> { closeAccount(); repaint(); });
            button("Le royaume", true, 0, 306, 200, 46, () -> new LauncherDashboard(app).kingdom());
            button("Actualités", true, 0, 364, 200, 46, app::news);
            button("Réglages", true, 0, 736, 200, 44, app.menus::settingsHub);
            accountControl = button(app.settings.nickname, false, 1208, 20, 208, 40, this::toggleAccount); accountControl.account = true;
            play = button("JOUER", false, 880, 594, 277, 58, app::play); play.primary = true;
            button("Lire le film", false, 387, 830, 156, 28, app::trailer);
            button("Découvrir →", false, 997, 830, 132, 28, app::news);
            var accountLabels = new String[] { "Mon compte", "Mon personnage", "Changer mon skin" };
            var accountActions = new Runnable[] { app::preferences, () -> new LauncherDashboard(app).profile(), () -> new SkinMenu(app).open() };
            // The account items sit stacked 39 pixels apart under the account button and stay
            // hidden until it is toggled.
            for (int i = 0; i < accountLabels.length; i++) { var item = button(accountLabels[i], false, 1208, 65 + i * 39, 208, 38, accountActions[i]); item.setVisible(false); accountItems.add(item); }
        }
        void toggleAccount() { accountOpen = !accountOpen; for (var item : accountItems) item.setVisible(accountOpen); repaint(); }
        void closeAccount() { accountOpen = false; for (var item : accountItems) item.setVisible(false); }
        Action button(String label, boolean nav, int x, int y, int width, int height, Runnable action) { var control = new Action(label, nav); control.addActionListener(event -> action.run()); add(control); positions.put(control, new Rectangle(x, y, width, height)); return control; }
        @Override public void doLayout() {
            // Children are placed from a fixed 1440x900 design grid, scaled separately on each
            // axis.
            double scaleX = getWidth() / 1440d, scaleY = getHeight() / 900d;
            positions.forEach((child, base) -> child.setBounds((int) (base.x * scaleX), (int) (base.y * scaleY), (int) (base.width * scaleX), (int) (base.height * scaleY)));
            // The film keeps 16:9 within its scaled box and stays centred on it. For example, at
            // 1440x940 the box is 720x≈423, so the width stays 720 and the height is 405.
            var filmBase = positions.get(film); int filmWidth = (int) Math.min(filmBase.width * scaleX, filmBase.height * scaleY * 16d / 9d), filmHeight = (int) Math.round(filmWidth * 9d / 16d);
            film.setBounds((int) ((filmBase.x + filmBase.width / 2d) * scaleX) - filmWidth / 2, (int) ((filmBase.y + filmBase.height / 2d) * scaleY) - filmHeight / 2, filmWidth, filmHeight);
            if (app.menus.visible()) { app.menus.shade.setBounds(0, 0, getWidth(), getHeight()); app.menus.shade.doLayout(); }
        }
        @Override protected void paintComponent(Graphics graphics) {
            super.paintComponent(graphics); var g = (Graphics2D) graphics.create(); g.scale(getWidth() / 1440d, getHeight() / 900d); quality(g);
            home.paint(g, app);
            // The account button's label follows the nickname lazily on repaint, which is how a
            // login's new name reaches it.
            if (!accountControl.getText().equals(app.settings.nickname)) accountControl.setText(app.settings.nickname);
            g.dispose();
        }
        /**
         * Two characters are cut per step and an ellipsis added until the text fits; a
         * one-character string is returned as is, even if too wide.
         */
        static String fit(Graphics2D g, String text, int size, int maxWidth, boolean title) { g.setFont(title ? ImperialStyle.title(size) : ImperialStyle.body(size)); while (text.length() > 1 && g.getFontMetrics().stringWidth(text) > maxWidth) text = text.substring(0, text.length() - 2) + "…"; return text; }
    }

    static void quality(Graphics2D g) { g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON); g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC); }
    static void text(Graphics2D g, String value, int size, Color color, int x, int y, boolean title) { g.setColor(color); g.setFont(title ? ImperialStyle.title(size) : ImperialStyle.body(size)); g.drawString(value, x, y); }
    /**
     * Each row holds x,y pairs for one closed facet, filled with the colour at the same index and
     * outlined; the shape is drawn around (x, y) at the given scale.
     */
    static void crystal(Graphics2D g, int x, int y, double scale) { var gc = (Graphics2D) g.create(); gc.translate(x, y); gc.scale(scale, scale); int[][] points = { {0,-34, 12,-11, 9,24, -3,38, -12,6, -10,-13}, {-20,-13, -7,2, -4,32, -15,22, -27,1}, {20,-9, 30,3, 16,30, 3,38, 10,5}, {-31,13, -20,20, -8,40, -27,28}, {30,17, 21,33, 5,42, 16,23} }; Color[] colors = { new Color(178,43,42), new Color(115,25,32), new Color(203,57,46), new Color(152,38,40), new Color(139,28,29) }; for (int i = 0; i < points.length; i++) { var shape = new Path2D.Double(); shape.moveTo(points[i][0], points[i][1]); for (int j = 2; j < points[i].length; j += 2) shape.lineTo(points[i][j], points[i][j + 1]); shape.closePath(); gc.setColor(colors[i]); gc.fill(shape); gc.setColor(new Color(239,113,91)); gc.setStroke(new BasicStroke(0.9f)); gc.draw(shape); } gc.dispose(); }
    static void avatar(Graphics2D g, int x, int y) { g.setColor(new Color(100, 64, 35)); g.fillRect(x, y, 28, 28); g.setColor(new Color(191, 139, 86)); g.fillRect(x + 4, y + 8, 20, 17); g.setColor(new Color(41, 32, 23)); g.fillRect(x, y, 28, 8); g.setColor(IVORY); g.fillRect(x + 5, y + 12, 6, 4); g.fillRect(x + 17, y + 12, 6, 4); g.setColor(new Color(72, 97, 116)); g.fillRect(x + 8, y + 12, 3, 4); g.fillRect(x + 17, y + 12, 3, 4); }
    static class Action extends JButton {
        boolean primary; boolean account; final boolean nav;
        Action(String text, boolean nav) { super(text); this.nav = nav; setContentAreaFilled(false); setBorderPainted(false); setFocusPainted(false); setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)); setToolTipText(text); getAccessibleContext().setAccessibleName(text); }
        @Override protected void paintComponent(Graphics graphics) {
            var g = (Graphics2D) graphics.create(); quality(g); int width = getWidth(), height = getHeight();
            boolean hover = getModel().isRollover() || hasFocus();
            // Nav buttons are inset 16 pixels on each side; the Accueil entry is drawn highlighted
            // like the primary button.
            ImperialStyle.button(g, nav ? 16 : 0, 2, nav ? width - 32 : width, height - 4, primary || (nav && getText().equals("Accueil")), hover, isEnabled());
            g.setColor(!isEnabled() ? ImperialStyle.MUTED : (primary || (nav && getText().equals("Accueil")) ? ImperialStyle.INK : ImperialStyle.INK));
            // Font size follows the button height with a floor, 18 for the primary button and 11
            // otherwise.
            g.setFont(primary ? ImperialStyle.title(Math.max(18, (int) (height * .34))) : ImperialStyle.body(Math.max(11, (int) (height * (nav ? .33 : .33)))));
            // Nav buttons shift their text 30 pixels right to leave room for the icon drawn at
            // textX + 6.
            var metrics = g.getFontMetrics(); int textX = (width - metrics.stringWidth(getText()) - 30) / 2;
            g.drawString(getText(), nav ? textX + 30 : (width - metrics.stringWidth(getText())) / 2, (height - metrics.getHeight()) / 2 + metrics.getAscent());
            // The crest and a small drop-down triangle mark the account button.
            if (account) { g.drawImage(ImperialStyle.CREST, 12, 7, 26, 26, null); g.fillPolygon(new int[] { width - 26, width - 18, width - 22 }, new int[] { height / 2 - 2, height / 2 - 2, height / 2 + 3 }, 3); }
            g.setStroke(new BasicStroke(1.4f));
            if (nav) { int iconX = textX + 6, iconY = height / 2; String label = getText(); if (label.equals("Accueil")) { var roof = new Path2D.Double(); roof.moveTo(iconX - 6, iconY); roof.lineTo(iconX + 2, iconY - 8); roof.lineTo(iconX + 10, iconY); roof.lineTo(iconX + 8, iconY); roof.lineTo(iconX + 8, iconY + 8); roof.lineTo(iconX - 4, iconY + 8); roof.lineTo(iconX - 4, iconY); roof.closePath(); g.draw(roof); } else if (label.equals("Le royaume")) { g.drawRect(iconX - 6, iconY - 5, 16, 13); g.drawRect(iconX - 6, iconY - 9, 4, 4); g.drawRect(iconX + 6, iconY - 9, 4, 4); g.drawRect(iconX, iconY + 2, 4, 6); } else if (label.equals("Actualités")) { g.drawRect(iconX - 5, iconY - 8, 14, 17); g.drawLine(iconX - 2, iconY - 3, iconX + 6, iconY - 3); g.drawLine(iconX - 2, iconY + 1, iconX + 6, iconY + 1); g.drawLine(iconX - 2, iconY + 5, iconX + 3, iconY + 5); } else { g.drawOval(iconX - 5, iconY - 7, 14, 14); g.drawOval(iconX, iconY - 2, 4, 4); for (int i = 0; i < 8; i++) { double angle = i * Math.PI / 4; g.drawLine(iconX + 2 + (int) (7 * Math.cos(angle)), iconY + (int) (7 * Math.sin(angle)), iconX + 2 + (int) (10 * Math.cos(angle)), iconY + (int) (10 * Math.sin(angle))); } } }
            else if (primary) { int arrow = width - 44, y = height / 2; g.drawLine(arrow - 10, y, arrow + 5, y); g.drawLine(arrow, y - 5, arrow + 5, y); g.drawLine(arrow, y + 5, arrow + 5, y); }
            g.dispose();
        }
    }
}
