/*
 * Fetches a tab-separated leaderboard over HTTPS and shows it as a page of the launcher menus.
 * parse checks a header line and keeps at most 100 rows as an immutable Snapshot, and fetch caps
 * the body at 64 KiB before parsing. open builds the page, a render step that replaces the rows,
 * and a refresh step that fetches on a virtual thread. Results are applied only while the menus
 * still show the shade captured when the page opened. A menu page timer refreshes every minute
 * when no snapshot is passed in.
 */
package fr.valvatra.launcher;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

final class LauncherRanking {
    record Entry(int rank, String name, long crystals) { }
    record Snapshot(long updated, List<Entry> entries) { }

    /**
     * busy stops refreshes from overlapping; loaded records that rows were shown, so a later
     * failure keeps them instead of showing the error text.
     */
    final Launcher app; volatile boolean busy; boolean loaded;
    LauncherRanking(Launcher launcher) { app = launcher; }
    static Snapshot parse(String text) {
        // The first line must be the tag VALVATRA-RANKING-1 and an update time in epoch
        // milliseconds, separated by a tab; an empty body fails this check.
        String[] rows = text.split("\n"); String[] header = rows[0].strip().split("\t");
        if (header.length != 2 || !header[0].equals("VALVATRA-RANKING-1")) throw new IllegalArgumentException("Classement indisponible");
        // A non-numeric time throws NumberFormatException, which is also an
        // IllegalArgumentException.
        long updated = Long.parseLong(header[1]);
        ArrayList<Entry> entries = new ArrayList<>();
        // Rows past the hundredth are ignored without being checked.
        for (int i = 1; i < rows.length && entries.size() < 100; i++) {
            // strip removes a trailing carriage return, so CRLF bodies parse; trailing empty lines
            // are dropped by split, but a blank line in the middle yields one cell and fails.
            String[] cells = rows[i].strip().split("\t");
            if (cells.length != 3) throw new IllegalArgumentException("Classement incomplet");
            int rank = Integer.parseInt(cells[0]); long crystals = Long.parseLong(cells[2]);
            // Ranks and crystal counts must be at least 1, and names may have at most 64 chars.
            if (rank < 1 || crystals < 1 || cells[1].length() > 64) throw new IllegalArgumentException("Classement invalide");
            entries.add(new Entry(rank, cells[1], crystals));
        }
        return new Snapshot(updated, List.copyOf(entries));
    }
    static Snapshot fetch() throws Exception {
        URLConnection connection = URI.create("https://royaume.example/classement.tsv").toURL().openConnection();
        connection.setConnectTimeout(8_000); connection.setReadTimeout(8_000); connection.setUseCaches(false);
        try (InputStream in = connection.getInputStream()) {
            // Reading one byte past the limit detects an oversized body: exactly 65,536 bytes is
            // accepted and 65,537 is rejected.
            byte[] bytes = in.readNBytes(65_537);
            if (bytes.length > 65_536) throw new IOException("Classement trop volumineux");
            return parse(new String(bytes, StandardCharsets.UTF_8));
        }
    }
    void open() { open(null); }
    void open(Snapshot snapshot) {
        var menus = app.menus;
        JPanel intro = menus.page("LE PALMARÈS DU ROYAUME", "Classement des cristaux", "Les 100 meilleurs aventuriers · total gagné au fil du jeu", 680);
        // The shade captured here identifies this page, and later callbacks compare menus.shade
        // with it to drop results once the user has moved to another page.
        LauncherMenus.Shade form = menus.shade;
        intro.setLayout(new BorderLayout(0, 16));
        JPanel list = LauncherMenus.vertical(); JScrollPane scroll = new JScrollPane(list);
        scroll.setOpaque(false); scroll.getViewport().setOpaque(false); scroll.setBorder(BorderFactory.createEmptyBorder());
        scroll.getVerticalScrollBar().setUnitIncrement(24); intro.add(scroll, BorderLayout.CENTER);
        JTextArea rules = LauncherMenus.paragraph("Les cristaux dépensés restent comptés. Achats, échanges et dons administrateur ne rapportent aucun point.");
        rules.setPreferredSize(new Dimension(600, 65)); intro.add(rules, BorderLayout.SOUTH);
        Consumer<Snapshot> render = received -> {
            // render runs on the event thread and replaces every row with the new snapshot.
            loaded = true; list.removeAll();
            if (received.entries().isEmpty()) list.add(LauncherMenus.paragraph("Le classement commence ici. Gagne ton premier cristal pour y apparaître !"));
            for (Entry entry : received.entries()) {
                JPanel row = LauncherMenus.clear(new BorderLayout(16, 0));
                row.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, LauncherMenus.EDGE), BorderFactory.createEmptyBorder(14, 12, 14, 12)));
                row.setMaximumSize(new Dimension(Integer.MAX_VALUE, 58));
                row.add(LauncherMenus.label("#" + entry.rank(), 20, ImperialStyle.GOLD, true), BorderLayout.WEST);
                // The player name goes through LauncherMenus.escape before it is wrapped in html
                // tags for the label.
                row.add(LauncherMenus.label("<html>" + LauncherMenus.escape(entry.name()) + "</html>", 18, ImperialStyle.INK, true), BorderLayout.CENTER);
                // Crystal counts use French digit grouping, for example 1234567 shown with spaces
                // between thousands.
                row.add(LauncherMenus.label(NumberFormat.getIntegerInstance(Locale.FRANCE).format(entry.crystals()) + " cristaux", 16, ImperialStyle.INK), BorderLayout.EAST);
                list.add(row);
            }
            // Data older than 180,000 ms (3 minutes) is labelled as the last data received; newer
            // data is labelled as an update, and both show day, month and local time.
            menus.notice((System.currentTimeMillis() - received.updated() > 180_000 ? "Dernières données reçues : " : "Mis à jour : ") + DateTimeFormatter.ofPattern("dd/MM HH:mm").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(received.updated()))); menus.feedback.setForeground(ImperialStyle.MUTED);
            LauncherMenus.layoutAll(form); form.repaint();
        };
        Runnable refresh = () -> {
            // busy is set on the event thread and cleared on the worker thread, which is why it is
            // volatile.
            if (busy) return;
            busy = true; menus.notice("Actualisation…");
            Thread.ofVirtual().start(() -> {
                try { Snapshot received = fetch(); SwingUtilities.invokeLater(() -> { if (menus.shade == form) render.accept(received); }); }
                catch (Exception unavailable) { SwingUtilities.invokeLater(() -> { if (menus.shade == form) { if (!loaded) { list.removeAll(); list.add(LauncherMenus.paragraph("Le classement ne peut pas être chargé pour le moment.")); list.revalidate(); list.repaint(); } menus.notice("Classement indisponible pour le moment. Réessaie dans un instant."); } }); }
                finally { busy = false; }
            });
        };
        menus.footer("Actualiser", refresh);
        // A snapshot passed in is shown at once, with no fetch and no refresh timer.
        if (snapshot != null) { render.accept(snapshot); return; }
        list.add(LauncherMenus.paragraph("Chargement du classement…")); refresh.run();
        // The 60-second timer is stored in menus.pageTimer and only refreshes while this page is
        // shown.
        menus.pageTimer = new Timer(60_000, event -> { if (menus.shade == form) refresh.run(); }); menus.pageTimer.start();
    }
}
