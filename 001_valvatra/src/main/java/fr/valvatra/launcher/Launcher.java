/*
 * Runs the ValvaTra desktop launcher: a Swing window whose Surface lays out every control in a
 * fixed 1440×900 design space and scales it to the real size. main either shows the window or,
 * with a --render argument, paints one screen into a PNG file and stops. A virtual-thread status
 * query repeats every 8 seconds and can start an automatic login from a remembered password. play
 * runs a chain of checks (client already open, server online, game files ready, valid session)
 * before it starts the client. All launcher state is changed on the Swing event thread, and
 * background work posts its results back through invokeLater.
 */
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/** Launcher de bureau de ValvaTra. */
public final class Launcher {
    /**
     * Base directory shared by migration, settings, remembered logins, the client runtime and the
     * running-client check.
     */
    final Path root = PublicServices.root();
    static final Color IVORY = new Color(0xf0e8d8), MUTED = new Color(0xaba99f);
    static final Color RED = new Color(0xb02f25), GREEN = new Color(0x65b878);
    final LauncherMenus menus = new LauncherMenus(this);
    LauncherSettings settings; JFrame frame; Surface surface; BufferedImage art, logo;
    AccountClient.Session session; RememberedLogin remembered;
    /**
     * automaticLogin captures authEpoch, and a login result is dropped if the epoch changed before
     * the result is applied; autoAttempt holds the last address for which an automatic login was
     * started.
     */
    volatile long authEpoch; boolean authenticating; String autoAttempt = "";
    /**
     * status is only trusted for play when statusTarget matches the current address, because a
     * status can outlive a change of server.
     */
    ServerStatus status; String statusTarget = ""; boolean launching, updating, repairing;
    /**
     * Atomic guard so that at most one status query runs at a time, whether refresh is called by
     * the timer or directly.
     */
    final AtomicBoolean checking = new AtomicBoolean(); Timer timer;

    public static void main(String[] arguments) throws Exception {
        // --skip-update is honoured anywhere in the argument list and is set as a system property
        // before the launcher is built.
        if (java.util.Arrays.asList(arguments).contains("--skip-update")) System.setProperty("valvatra.skipUpdate", "true");
        SwingUtilities.invokeAndWait(() -> {
            try {
                Launcher app = new Launcher(); app.load();
                // Render mode needs exactly two arguments, a --render variant and the output path;
                // an unknown variant still renders the plain home screen.
                if (arguments.length == 2 && arguments[0].startsWith("--render")) {
                    // No timer runs in render mode, so the status is queried synchronously here so
                    // that the home screen shows a real online state.
                    app.status = ServerStatus.query(app.settings.current().address());
                    app.statusTarget = app.settings.current().address();
                    app.surface = new Surface(app); app.surface.setSize(1440, 900); app.surface.doLayout();
                    // Example overlay at 12 MiB of 32 MiB, so the progress bar is drawn at 37.5 %.
                    if (arguments[0].equals("--render-loading")) app.loading(new LoadingState("Téléchargement de la mise à jour", "Launcher ValvaTra", 12L * 1024 * 1024, 32L * 1024 * 1024));
                    if (arguments[0].equals("--render-loading-wait")) app.loading(LoadingState.waiting("Vérification de la mise à jour", "Launcher ValvaTra · contrôle du téléchargement…"));
                    if (arguments[0].equals("--render-settings")) app.preferences();
                    if (arguments[0].equals("--render-graphics")) app.menus.graphics();
                    if (arguments[0].equals("--render-register")) app.menus.account(true, false);
                    if (arguments[0].equals("--render-servers")) app.servers();
                    if (arguments[0].equals("--render-worlds")) app.news();
                    if (arguments[0].equals("--render-ranking")) new LauncherRanking(app).open(new LauncherRanking.Snapshot(System.currentTimeMillis(), List.of()));
                    // Pages opened above add their own components after the surface's doLayout, so
                    // everything is laid out again before painting.
                    LauncherMenus.layoutAll(app.surface);
                    // printAll paints the whole component tree into the off-screen image without
                    // any window being shown.
                    BufferedImage image = new BufferedImage(1440, 900, BufferedImage.TYPE_INT_RGB); Graphics2D graphics = image.createGraphics(); app.surface.printAll(graphics); graphics.dispose();
                    ImageIO.write(image, "png", Path.of(arguments[1]).toFile());
                    // Stops the page timer and the loading overlay so that no Swing timer keeps
                    // running after the image is written.
                    if (app.menus.pageTimer != null) app.menus.pageTimer.stop();
                    app.loadingFinished(); return;
                }
                app.show();
            } catch (Exception e) { if (arguments.length > 0 && arguments[0].startsWith("--render")) throw new RuntimeException(e); LauncherMenus.fatal(e.getMessage()); }
        });
    }

    void load() throws Exception {
        // Migration runs before settings and remembered logins are read, so both see the migrated
        // files.
        VpsMigration.apply(root); settings = new LauncherSettings(root); remembered = new RememberedLogin(root);
        // The crest is required: a missing resource and an unreadable image both stop startup.
        try (InputStream resource = Launcher.class.getResourceAsStream("/art/imperial-crest.png")) {
            if (resource == null) throw new IllegalStateException("Logo manquant"); logo = ImageIO.read(resource);
        }
        try (InputStream resource = Launcher.class.getResourceAsStream("/art/launcher-world.png")) {
            if (resource != null) art = ImageIO.read(resource);
        }
        // Catches both a missing resource and an image that ImageIO could not decode, since either
        // leaves art null.
        if (art == null) throw new IllegalStateException("Illustration manquante : recompiler le launcher.");
        // These defaults only affect components created afterwards, which is why they are set
        // before show builds any window.
        UIManager.put("Panel.background", ImperialStyle.STONE); UIManager.put("OptionPane.background", ImperialStyle.STONE);
        UIManager.put("OptionPane.messageForeground", ImperialStyle.INK); UIManager.put("Label.foreground", ImperialStyle.INK);
        UIManager.put("List.background", new Color(0xf2eee5)); UIManager.put("List.foreground", ImperialStyle.INK);
        UIManager.put("List.selectionBackground", new Color(0xd8c9ab)); UIManager.put("TextField.background", new Color(0xf2eee5));
        UIManager.put("TextField.foreground", ImperialStyle.INK); UIManager.put("TextField.caretForeground", ImperialStyle.INK);
    }

    void show() {
        // DISPOSE_ON_CLOSE lets the windowClosed listener below run its cleanup.
        frame = new JFrame("ValvaTra • Votre aventure commence ici"); frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        surface = new Surface(this); frame.setContentPane(surface);
        frame.setIconImages(List.of(logo.getScaledInstance(32, 32, Image.SCALE_SMOOTH), logo.getScaledInstance(48, 48, Image.SCALE_SMOOTH), logo.getScaledInstance(256, 256, Image.SCALE_SMOOTH)));
        frame.setMinimumSize(new Dimension(1060, 700)); frame.setSize(1440, 940); frame.setLocationRelativeTo(null);
        // Stops the status timer, the loading overlay, the film and any open menu when the window
        // closes.
        frame.addWindowListener(new WindowAdapter() { @Override public void windowClosed(WindowEvent event) { if (timer != null) timer.stop(); surface.loading.finish(); surface.film.close(); menus.close(); } });
        // The first status query runs at once and the timer then repeats it every 8 seconds.
        frame.setVisible(true); PublicUpdates.check(this); refresh(); timer = new Timer(8_000, event -> refresh()); timer.start();
    }

    void refresh() {
        // If a query is already in flight this call is ignored, and the address is captured so
        // that the result can be checked against it later.
        if (!checking.compareAndSet(false, true)) return; String target = settings.current().address();
        Thread.ofVirtual().start(() -> { ServerStatus next = ServerStatus.query(target); SwingUtilities.invokeLater(() -> {
            // The result is kept only if the selected server is still the one queried; otherwise a
            // fresh query for the new address starts, which is allowed because checking was
            // cleared first.
            checking.set(false); if (target.equals(settings.current().address())) { status = next; statusTarget = target; surface.repaint();
                // Automatic login is tried once per address while it is online and no menu covers
                // the screen; recording autoAttempt stops every 8-second tick from retrying it.
                if (next.online() && !menus.visible() && !autoAttempt.equals(target)) { autoAttempt = target; automaticLogin(false); } } else refresh(); }); });
    }

    void error(Exception exception) { menus.error(exception); }

    void loading(LoadingState model) {
        // Background threads may call this, so the call is re-posted to the event thread.
        if (!SwingUtilities.isEventDispatchThread()) { SwingUtilities.invokeLater(() -> loading(model)); return; }
        // Z-order 0 puts the overlay above every other child of the surface.
        if (surface != null) { surface.loading.show(model); surface.setComponentZOrder(surface.loading, 0); }
    }

    void loadingFinished() {
        if (!SwingUtilities.isEventDispatchThread()) { SwingUtilities.invokeLater(this::loadingFinished); return; }
        if (surface != null) surface.loading.finish();
    }

    /**
     * Looks for a running client by scanning the command-line arguments of all visible processes.
     */
    boolean clientRunning() {
        String clientPath = root.resolve("runtime/client").toString();
        return ProcessHandle.allProcesses().anyMatch(process -> {
            // When the OS does not expose a process's arguments, an empty list is used and that
            // process never matches.
            List<String> command = java.util.Arrays.asList(process.info().arguments().orElse(new String[0]));
            // Needs both the exact runtime/client path of this install and one of the two known
            // client main classes.
            return command.contains(clientPath)
                && (command.contains("net.minecraft.client.main.Main") || command.contains("net.fabricmc.loader.impl.launch.knot.KnotClient"));
        });
    }

    /**
     * Any of these flags means a launch, login, update or repair is in progress, so repeated
     * clicks do nothing.
     */
    void play() { if (launching || authenticating || updating || repairing) return;
        if (clientRunning()) { menus.message("Votre aventure est déjà ouverte", "Le client ValvaTra est en cours d'exécution.\nRetrouvez votre partie ou choisissez un serveur dans son menu Multijoueur.", "Compris", () -> {}); return; }
        // A missing, stale or offline status blocks the launch and starts a new query; the
        // dialog's action opens the server list.
        if (status == null || !statusTarget.equals(settings.current().address()) || !status.online()) { refresh(); menus.message("Serveur indisponible", "Cette destination ne répond pas pour le moment. Réessayez plus tard ou choisissez un autre serveur.", "Mes serveurs", this::servers); return; }
        // When the game files are not ready they are prepared in the background, and play is
        // called again afterwards so that every check repeats.
        if (!ClientRuntime.ready(root)) { launching = true; surface.play.setEnabled(false); surface.play.setText("PRÉPARATION 26.3…"); loading(LoadingState.waiting("Préparation de Minecraft", "Vérification et téléchargement des ressources du jeu…"));
            // Success and failure both reset the button and the overlay, so the user can always
            // try again.
            Thread.ofVirtual().start(() -> { try { ClientRuntime.prepare(root); SwingUtilities.invokeLater(() -> { loadingFinished(); launching = false; surface.play.setEnabled(true); surface.play.setText("JOUER"); play(); }); }
                catch (Exception e) { SwingUtilities.invokeLater(() -> { loadingFinished(); launching = false; surface.play.setEnabled(true); surface.play.setText("JOUER"); error(e); }); } }); return; }
        // An invalid session is cleared, and the account menu opens only when no remembered login
        // exists for this server.
        if (session == null || !session.valid(settings.current().address())) { session = null; if (!automaticLogin(true)) menus.account(false, true); return; }
        // The session is used only once: it is cleared before the launch, so a later play needs a
        // new login.
        AccountClient.Session authenticated = session; session = null; launching = true; surface.play.setEnabled(false); surface.play.setText("LANCEMENT…");
        loading(LoadingState.waiting("Ouverture de Minecraft", "Chargement du jeu et des graphismes…")); String target = settings.current().address(); String expectedPlayer = authenticated.name();
        Thread.ofVirtual().start(() -> { try {
            // Blocks this virtual thread until the client reports it is ready, then closes the
            // launcher window.
            Process game = DirectClient.start(root, expectedPlayer, target, authenticated); DirectClient.awaitReady(root, game);
            SwingUtilities.invokeLater(() -> { if (timer != null) timer.stop(); if (menus.pageTimer != null) menus.pageTimer.stop(); if (frame != null) frame.dispose(); });
        } catch (Exception exception) { SwingUtilities.invokeLater(() -> { loadingFinished(); error(exception); }); } finally { SwingUtilities.invokeLater(() -> { loadingFinished(); launching = false; surface.play.setText("JOUER"); surface.play.setEnabled(!menus.visible()); }); } });
    }

    /**
     * Returns true when a login is already running or has been started, and false only when no
     * password is saved for this address.
     */
    boolean automaticLogin(boolean launchAfter) { String target = settings.current().address(); if (authenticating) return true; if (!remembered.exists(target)) return false;
        // The epoch is captured so that the result can be discarded if authEpoch changes during
        // the login.
        authenticating = true; long generation = authEpoch; surface.play.setText("CONNEXION…"); Thread.ofVirtual().start(() -> { AccountClient.Session next = null; Exception failure = null;
            // Saved is closed as soon as connect returns or fails.
            try (RememberedLogin.Saved saved = remembered.load(target)) { next = AccountClient.connect(target, saved.name(), saved.password(), "", false); }
            catch (Exception exception) { failure = exception; }
            AccountClient.Session finalNext = next; Exception finalFailure = failure; SwingUtilities.invokeLater(() -> {
                // The button text is always restored, but the result is ignored if the epoch or
                // the selected server changed meanwhile.
                authenticating = false; surface.play.setText("JOUER"); if (authEpoch != generation || !target.equals(settings.current().address())) return;
                // A successful login also replaces the displayed nickname, and the launch
                // continues when play asked for it.
                if (finalNext != null) { session = finalNext; settings.nickname = finalNext.name(); surface.repaint(); if (launchAfter) play(); }
                else if (launchAfter) { menus.account(false, true); menus.notice(finalFailure instanceof IllegalArgumentException ? "Connexion enregistrée refusée. Vérifie ton mot de passe." : "Connexion automatique indisponible. Tu peux réessayer ou saisir ton mot de passe."); }
            }); }); return true; }
    void servers() { menus.discovered(); }

    void preferences() { menus.preferences(); }

    void news() { menus.news(); }

    /**
     * Pauses the home film and opens a modal 768×432 (16:9) dialog; setVisible blocks until it
     * closes, and closing it releases the dialog's own film.
     */
    void worldsTrailer() { menus.close(); surface.film.pause(); LauncherFilm film = new LauncherFilm(this, true); JDialog dialog = new JDialog(frame, "Les mondes de ValvaTra", true); dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE); film.setPreferredSize(new Dimension(768, 432)); dialog.setContentPane(film); dialog.pack(); dialog.setResizable(false); dialog.setLocationRelativeTo(frame); dialog.addWindowListener(new WindowAdapter() { @Override public void windowClosed(WindowEvent event) { film.close(); } }); dialog.setVisible(true); }

    void trailer() { menus.close(); surface.film.toggle(); }

    /** Scène fixe rendue dans le repère 1440×900 de la maquette. */
    static final class Surface extends JPanel {
        /**
         * positions keeps each child's rectangle in design coordinates, and its insertion order is
         * the order used for layout.
         */
        final Launcher app; final Map<JComponent, Rectangle> positions = new LinkedHashMap<>(); final Action play, accountControl; final RoyalLauncherHome.Background home = new RoyalLauncherHome.Background(); final LauncherFilm film; final LoadingOverlay loading = new LoadingOverlay(); final List<Action> accountItems = new ArrayList<>(); private boolean accountOpen;
        /**
         * The film rectangle is only a frame: doLayout fits a 16:9 picture inside it.
         */
        Surface(Launcher app) { this.app = app; setLayout(null); setBackground(ImperialStyle.STONE); film = new LauncherFilm(app); add(film); positions.put(film, new Rectangle(462, 112, 720, 405));
            button("Accueil", true, 0, 248, 200, 46, () -> { closeAccount(); repaint(); }); button("Le royaume", true, 0, 306, 200, 46, () -> new LauncherDashboard(app).kingdom()); button("Actualités", true, 0, 364, 200, 46, app::news);
            button("Classement", true, 0, 422, 200, 46, () -> new LauncherRanking(app).open());
            DiscordAccess.install(this);
            VoteAccess.install(this);
            button("Réglages", true, 0, 736, 200, 44, app.menus::settingsHub);
            // The account button shows the nickname; paintComponent keeps it in sync when the
            // nickname changes.
            accountControl = button(app.settings.nickname, false, 1208, 20, 208, 40, this::toggleAccount); accountControl.account = true;
            play = button("JOUER", false, 880, 594, 277, 58, app::play); play.primary = true; button("Lire le film", false, 387, 830, 156, 28, app::trailer); button("Découvrir →", false, 997, 830, 132, 28, app::news);
            String[] labels = { "Mon compte", "Mon personnage", "Changer mon skin" }; Runnable[] actions = { app::preferences, () -> new LauncherDashboard(app).profile(), () -> new SkinMenu(app).open() };
            // The dropdown items are stacked 39 px apart under the account button (y 65, 104, 143)
            // and start hidden.
            for (int i = 0; i < labels.length; i++) { Action item = button(labels[i], false, 1208, 65 + i * 39, 208, 38, actions[i]); item.setVisible(false); accountItems.add(item); }
            // The loading overlay is added last and moved to the top, so it covers every button
            // when shown.
            add(loading); setComponentZOrder(loading, 0); }
        void toggleAccount() { accountOpen = !accountOpen; for (Action item : accountItems) item.setVisible(accountOpen); repaint(); }
        void closeAccount() { accountOpen = false; for (Action item : accountItems) item.setVisible(false); }

        Action button(String text, boolean nav, int x, int y, int width, int height, Runnable action) { Action button = new Action(text, nav); button.addActionListener(event -> action.run()); add(button); positions.put(button, new Rectangle(x, y, width, height)); return button; }

        /**
         * Each rectangle is scaled on its own axis; for a 1060×700 surface (sx≈0.736, sy≈0.778)
         * the play button 880,594,277,58 becomes 647,462,203,45.
         */
        @Override public void doLayout() { double sx = getWidth() / 1440.0, sy = getHeight() / 900.0; positions.forEach((component, area) -> component.setBounds((int) (area.x * sx), (int) (area.y * sy), (int) (area.width * sx), (int) (area.height * sy))); loading.setBounds(0, 0, getWidth(), getHeight());
            // The film keeps 16:9 and stays centred; at 1440×720 it gets min(720,
            // 324×16/9=576)=576 by 324 px at 534,89.
            Rectangle filmArea = positions.get(film); int filmWidth = (int) Math.min(filmArea.width * sx, filmArea.height * sy * 16 / 9.0), filmHeight = (int) Math.round(filmWidth * 9 / 16.0); film.setBounds((int) ((filmArea.x + filmArea.width / 2.0) * sx) - filmWidth / 2, (int) ((filmArea.y + filmArea.height / 2.0) * sy) - filmHeight / 2, filmWidth, filmHeight);
            // An open menu's shade always covers the whole surface.
            if (app.menus.visible()) { app.menus.shade.setBounds(0, 0, getWidth(), getHeight()); app.menus.shade.doLayout(); } }
        /**
         * The background paints in design units through the scale; the nickname sync here picks up
         * changes made by automaticLogin.
         */
        @Override protected void paintComponent(Graphics graphics) { super.paintComponent(graphics); Graphics2D g = (Graphics2D) graphics.create(); g.scale(getWidth() / 1440.0, getHeight() / 900.0); quality(g); home.paint(g, app); if (!accountControl.getText().equals(app.settings.nickname)) accountControl.setText(app.settings.nickname); g.dispose(); }
        /**
         * Each pass removes two characters and adds an ellipsis, so "Chevalier" becomes
         * "Chevali…", then "Cheval…", until it fits or only one character is left.
         */
        static String fit(Graphics2D g, String text, int size, int width, boolean title) { g.setFont(title ? ImperialStyle.title(size) : ImperialStyle.body(size)); while (text.length() > 1 && g.getFontMetrics().stringWidth(text) > width) text = text.substring(0, text.length() - 2) + "…"; return text; }
    }

    /**
     * Antialiasing and bicubic scaling keep the scaled design drawing smooth.
     */
    static void quality(Graphics2D g) { g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON); g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC); }
    static void text(Graphics2D g, String value, int size, Color color, int x, int y, boolean title) { g.setColor(color); g.setFont(title ? ImperialStyle.title(size) : ImperialStyle.body(size)); g.drawString(value, x, y); }

    /**
     * Draws five filled and outlined polygons around the origin, after moving to cx,cy and scaling
     * by scale.
     */
    static void crystal(Graphics2D parent, int cx, int cy, double scale) { Graphics2D g = (Graphics2D) parent.create(); g.translate(cx, cy); g.scale(scale, scale); int[][] shapes = { { 0, -34, 12, -11, 9, 24, -3, 38, -12, 6, -10, -13 }, { -20, -13, -7, 2, -4, 32, -15, 22, -27, 1 }, { 20, -9, 30, 3, 16, 30, 3, 38, 10, 5 }, { -31, 13, -20, 20, -8, 40, -27, 28 }, { 30, 17, 21, 33, 5, 42, 16, 23 } }; Color[] colors = { new Color(0xb22b2a), new Color(0x731920), new Color(0xcb392e), new Color(0x982628), new Color(0x8b1c1d) };
        for (int index = 0; index < shapes.length; index++) { Path2D shape = new Path2D.Double(); int[] points = shapes[index]; shape.moveTo(points[0], points[1]); for (int p = 2; p < points.length; p += 2) shape.lineTo(points[p], points[p + 1]); shape.closePath(); g.setColor(colors[index]); g.fill(shape); g.setColor(new Color(0xef715b)); g.setStroke(new BasicStroke(0.9f)); g.draw(shape); } g.dispose(); }

    /**
     * Draws a fixed 28×28 pixel face at x,y from plain rectangles.
     */
    static void avatar(Graphics2D g, int x, int y) { g.setColor(new Color(0x644023)); g.fillRect(x, y, 28, 28); g.setColor(new Color(0xbf8b56)); g.fillRect(x + 4, y + 8, 20, 17); g.setColor(new Color(0x292017)); g.fillRect(x, y, 28, 8); g.setColor(IVORY); g.fillRect(x + 5, y + 12, 6, 4); g.fillRect(x + 17, y + 12, 6, 4); g.setColor(new Color(0x486174)); g.fillRect(x + 8, y + 12, 3, 4); g.fillRect(x + 17, y + 12, 3, 4); }

    /**
     * Each button is painted fully by hand; its text is also used for the tooltip and the
     * accessible name.
     */
    static class Action extends JButton { boolean primary, account; final boolean nav; Action(String text, boolean nav) { super(text); this.nav = nav; setContentAreaFilled(false); setBorderPainted(false); setFocusPainted(false); setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)); setToolTipText(text); getAccessibleContext().setAccessibleName(text); }
        /**
         * Navigation buttons are inset 16 px on each side; the primary button and Accueil use the
         * highlighted style.
         */
        @Override protected void paintComponent(Graphics graphics) { Graphics2D g = (Graphics2D) graphics.create(); quality(g); int width = getWidth(), height = getHeight(); boolean active = getModel().isRollover() || hasFocus(); ImperialStyle.button(g, nav ? 16 : 0, 2, nav ? width - 32 : width, height - 4, primary || (nav && getText().equals("Accueil")), active, isEnabled());
            // Navigation text is centred with 30 px kept for the icon: width 200 and text 80 give
            // centered 45, text at 75 and icon at 51. The play button's 58 px height gives a
            // 19-point font.
            g.setColor(!isEnabled() ? ImperialStyle.MUTED : primary || (nav && getText().equals("Accueil")) ? ImperialStyle.INK : ImperialStyle.INK); g.setFont(primary ? ImperialStyle.title(Math.max(18, (int) (height * .34))) : ImperialStyle.body(Math.max(11, (int) (height * (nav ? .33 : .33))))); FontMetrics metrics = g.getFontMetrics(); int centered = (width - metrics.stringWidth(getText()) - 30) / 2; g.drawString(getText(), nav ? centered + 30 : (width - metrics.stringWidth(getText())) / 2, (height - metrics.getHeight()) / 2 + metrics.getAscent());
            // The account button adds the crest on the left and a small downward triangle on the
            // right.
            if (account) { g.drawImage(ImperialStyle.CREST, 12, 7, 26, 26, null); int cx = width - 22, cy = height / 2; g.fillPolygon(new int[]{ cx - 4, cx + 4, cx }, new int[]{ cy - 2, cy - 2, cy + 3 }, 3); }
            // The icon is chosen by the exact label; any other label, such as Réglages, gets a
            // circle with eight radial ticks.
            g.setStroke(new BasicStroke(1.4f)); if (nav) { int ix = centered + 6, iy = height / 2; String label = getText();
                if (label.equals("Accueil")) { Path2D home = new Path2D.Double(); home.moveTo(ix - 6, iy); home.lineTo(ix + 2, iy - 8); home.lineTo(ix + 10, iy); home.lineTo(ix + 8, iy); home.lineTo(ix + 8, iy + 8); home.lineTo(ix - 4, iy + 8); home.lineTo(ix - 4, iy); home.closePath(); g.draw(home); } else if (label.equals("Le royaume")) { g.drawRect(ix - 6, iy - 5, 16, 13); g.drawRect(ix - 6, iy - 9, 4, 4); g.drawRect(ix + 6, iy - 9, 4, 4); g.drawRect(ix, iy + 2, 4, 6); } else if (label.equals("Classement")) { g.drawRect(ix - 4, iy - 7, 12, 10); g.drawArc(ix - 8, iy - 7, 8, 9, 90, 180); g.drawArc(ix + 4, iy - 7, 8, 9, -90, 180); g.drawLine(ix + 2, iy + 3, ix + 2, iy + 8); g.drawLine(ix - 3, iy + 8, ix + 7, iy + 8); } else if (label.equals("Actualités")) { g.drawRect(ix - 5, iy - 8, 14, 17); g.drawLine(ix - 2, iy - 3, ix + 6, iy - 3); g.drawLine(ix - 2, iy + 1, ix + 6, iy + 1); g.drawLine(ix - 2, iy + 5, ix + 3, iy + 5); } else if (label.equals("Voter")) { g.drawRect(ix - 6, iy - 2, 17, 11); g.drawLine(ix - 3, iy + 1, ix + 8, iy + 1); g.drawLine(ix - 1, iy - 6, ix + 2, iy - 3); g.drawLine(ix + 2, iy - 3, ix + 8, iy - 9); } else { g.drawOval(ix - 5, iy - 7, 14, 14); g.drawOval(ix, iy - 2, 4, 4); for (int i = 0; i < 8; i++) { double angle = i * Math.PI / 4; g.drawLine(ix + 2 + (int) (7 * Math.cos(angle)), iy + (int) (7 * Math.sin(angle)), ix + 2 + (int) (10 * Math.cos(angle)), iy + (int) (10 * Math.sin(angle))); } } }
            else if (primary) { int arrow = width - 44, cy = height / 2; g.drawLine(arrow - 10, cy, arrow + 5, cy); g.drawLine(arrow, cy - 5, arrow + 5, cy); g.drawLine(arrow, cy + 5, arrow + 5, cy); }
            // Only the created copy of the graphics context is disposed; the caller's context is
            // left as it was.
            g.dispose(); } }
}
