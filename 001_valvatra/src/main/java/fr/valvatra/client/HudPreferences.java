/*
 * Holds the HUD toggles and per-panel positions in static fields. load reads them from a
 * properties file in the game directory, and save writes them back; reset, resetPositions and
 * apply call save. load must run before save has any effect, because save needs the file path that
 * load records. When a player is known, reads try the player-prefixed key first and then the
 * unprefixed one, while save writes only prefixed keys and keeps every other key already in the
 * file. bounds and move convert between stored fractions and pixel rectangles using the same
 * margin and range arithmetic.
 */
package fr.valvatra.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.EnumMap;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * Préférences client du HUD : visibilité par panneau ET positions personnalisées. Les positions sont
 * stockées en fractions du viewport (0..1) d'après le coin haut-gauche. Fichier `.properties` dans le
 * répertoire de jeu ; quand un joueur est connecté, ses clés portent le préfixe `player.<uuid>.` et les
 * clés sans préfixe servent de repli.
 *
 * Toute anomalie de ce fichier se rattrape aux valeurs par défaut.
 */
final class HudPreferences {
    enum Preset { COMPLETE, REDUCED, MINIMAL }
    enum Panel { BANNER("banner", "Bandeau"), PROFILE("profile", "Profil"), QUESTS("quests", "Quête"), PARTY("party", "Groupe");
        final String id; final String label;
        Panel(String id, String label) { this.id = id; this.label = label; } }

    record Bounds(int x, int y, int width, int height) {
        boolean contains(double mx, double my) { return mx >= x && my >= y && mx < x + width && my < y + height; }
    }
    private record Position(double x, double y) {}

    /**
     * Visibility flags read directly by callers; all start as true, and resetValues sets them back
     * to true before every file read.
     */
    static boolean shown = true, profile = true, quests = true, party = true, hotbar = true, animations = true;
    /**
     * A panel with no entry here uses the caller's default coordinates in bounds; the stored
     * fractions are already clamped to 0..1.
     */
    private static final EnumMap<Panel, Position> positions = new EnumMap<>(Panel.class);
    /**
     * Path and player of the last load; loaded stays null until a load finds the game directory,
     * and until then save does nothing.
     */
    private static Path loaded;
    private static UUID loadedPlayer;
    /**
     * Empty when no player is known, otherwise "player.<uuid>.", which is prepended to every key
     * that save writes.
     */
    private static String prefix = "";

    static void load() {
        Minecraft mc = Minecraft.getInstance();
        // Returns without touching any state, so earlier values and the recorded path stay as they
        // were.
        if (mc == null || mc.gameDirectory == null) return;
        Path file = mc.gameDirectory.toPath().resolve("valvatra-hud.properties");
        UUID player = mc.player == null ? null : mc.player.getUUID();
        // Le chemin ET l'identité joueur servent de garde : un changement de joueur relit le fichier
        // avec son propre préfixe.
        if (file.equals(loaded) && Objects.equals(player, loadedPlayer)) return;
        loaded = file; loadedPlayer = player;
        prefix = player == null ? "" : "player." + player + ".";
        // Defaults are restored before reading, so a missing file, a missing key or an exception
        // part-way leaves default values rather than the previous player's values.
        resetValues();
        if (!Files.isRegularFile(file)) return;
        try (InputStream in = Files.newInputStream(file)) {
            Properties p = new Properties();
            p.load(in);
            shown = bool(p, "shown", true);
            profile = bool(p, "profile", true);
            quests = bool(p, "quests", true);
            party = bool(p, "party", true);
            hotbar = bool(p, "hotbar", true);
            animations = bool(p, "animations", true);
            // A file whose version (prefixed, then global, default "1") is not "2" and that hides
            // the banner also gets profile and quests hidden; save always writes version "2" under
            // the current prefix.
            if (!property(p, "version", "1").equals("2") && !shown) {
                quests = false;
                profile = false;
            }
            // Sans layoutVersion propre au joueur, on reprend les positions globales au lieu de partir à vide.
            boolean ownLayout = !prefix.isEmpty() && p.containsKey(prefix + "layoutVersion");
            for (Panel panel : Panel.values()) {
                try {
                    String key = "position." + panel.id + '.';
                    // A missing key yields "NaN", which parses but fails the finiteness check, so
                    // the panel gets no position; text that does not parse throws, and only that
                    // panel is skipped.
                    double x = Double.parseDouble(ownLayout
                            ? p.getProperty(prefix + key + "x", "NaN") : property(p, key + "x", "NaN"));
                    double y = Double.parseDouble(ownLayout
                            ? p.getProperty(prefix + key + "y", "NaN") : property(p, key + "y", "NaN"));
                    // Finite values outside 0..1 are clamped, so 1.4 is stored as 1.0.
                    if (Double.isFinite(x) && Double.isFinite(y)) positions.put(panel, new Position(unit(x), unit(y)));
                } catch (NumberFormatException ignored) { }
            }
        } catch (Exception ignored) { }
    }
    /**
     * Lookup order is prefixed key, then unprefixed key, then fallback; with an empty prefix both
     * lookups use the same key.
     */
    private static String property(Properties p, String key, String fallback) {
        return p.getProperty(prefix + key, p.getProperty(key, fallback));
    }
    /**
     * Case is ignored, so "TRUE" reads as true, while any other text such as "yes" gives the
     * fallback.
     */
    private static boolean bool(Properties p, String key, boolean fallback) {
        String value = property(p, key, null);
        if (value == null) return fallback;
        if (value.equalsIgnoreCase("true")) return true;
        if (value.equalsIgnoreCase("false")) return false;
        return fallback;
    }
    private static double unit(double n) { return Math.clamp(n, 0, 1); }
    private static void resetValues() {
        animations = true; hotbar = true; party = true; quests = true; profile = true; shown = true;
        positions.clear();
    }
    /**
     * Both reset methods save immediately; resetPositions leaves the visibility flags unchanged.
     */
    static void reset() { resetValues(); save(); }
    static void resetPositions() { positions.clear(); save(); }
    /**
     * REDUCED keeps banner, hotbar and party and hides profile, quests and animations; MINIMAL
     * hides all six.
     */
    static void apply(Preset preset) {
        switch (preset) {
            case COMPLETE -> {
                animations = hotbar = party = quests = profile = shown = true;
            }
            case REDUCED -> {
                shown = hotbar = party = true;
                animations = quests = profile = false;
            }
            case MINIMAL ->
                    shown = animations = hotbar = party = quests = profile = false;
        }
        save();
    }

    /**
     * Returns null when the flags match none of the three combinations, for example COMPLETE with
     * only the hotbar turned off.
     */
    static Preset preset() {
        if (shown && profile && quests && party && hotbar && animations) return Preset.COMPLETE;
        if (shown && !profile && !quests && party && hotbar && !animations) return Preset.REDUCED;
        if (!shown && !profile && !quests && !party && !hotbar && !animations) return Preset.MINIMAL;
        return null;
    }
    static boolean visible(Panel panel) { return switch (panel) { case BANNER -> shown; case PROFILE -> profile; case QUESTS -> quests; case PARTY -> party; }; }
    static boolean hasPosition(Panel panel) { return positions.containsKey(panel); }

    /** Bornes rendues pour une position logique. 0..1 décrit la place du panneau, pas sa taille. */
    static Bounds bounds(Panel panel, int viewportW, int viewportH, int panelW, int panelH, int defaultX, int defaultY) {
        // Sizes are clamped first: the viewport to at least 1 pixel and the panel to between 1 and
        // the viewport size. A 6-pixel margin applies on an axis only if the viewport fits the
        // panel plus 12 pixels. Example: a viewport 320 wide and a panel 100 wide give margin 6
        // and range 320-100-12 = 208, so a stored x of 0.5 renders at 6 + 104 = 110.
        int sw = Math.max(1, viewportW), sh = Math.max(1, viewportH);
        int w = Math.clamp(panelW, 1, sw), h = Math.clamp(panelH, 1, sh);
        int mx = sw >= w + 12 ? 6 : 0, my = sh >= h + 12 ? 6 : 0;
        int rangeX = Math.max(0, sw - w - mx * 2), rangeY = Math.max(0, sh - h - my * 2);
        Position pos = positions.get(panel);
        // Default coordinates are clamped into the same movable range, so the panel stays inside
        // the viewport whether or not a position is stored.
        int x = pos == null ? Math.clamp(defaultX, mx, mx + rangeX) : mx + (int)Math.round(rangeX * pos.x);
        int y = pos == null ? Math.clamp(defaultY, my, my + rangeY) : my + (int)Math.round(rangeY * pos.y);
        return new Bounds(x, y, w, h);
    }

    /** Fixe le coin haut-gauche cible, converti en fraction (0..1) de la zone mobile du viewport ;
     *  une zone mobile nulle donne 0. */
    static void move(Panel panel, double x, double y, int viewportW, int viewportH, int panelW, int panelH) {
        // Inverse of bounds: with the numbers above, x = 110 gives (110-6)/208 = 0.5. Non-finite
        // input is ignored, and the new position stays in memory until save is called.
        if (!Double.isFinite(x) || !Double.isFinite(y)) return;
        int sw = Math.max(1, viewportW), sh = Math.max(1, viewportH);
        int w = Math.clamp(panelW, 1, sw), h = Math.clamp(panelH, 1, sh);
        int mx = sw >= w + 12 ? 6 : 0, my = sh >= h + 12 ? 6 : 0;
        int rangeX = Math.max(0, sw - w - mx * 2), rangeY = Math.max(0, sh - h - my * 2);
        positions.put(panel, new Position(rangeX == 0 ? 0 : unit((x - mx) / rangeX), rangeY == 0 ? 0 : unit((y - my) / rangeY)));
    }

    static void save() {
        if (loaded == null) return;
        try {
            Properties p = new Properties();
            // The existing file is read first so that keys of other players and the unprefixed
            // fallbacks survive the rewrite.
            if (Files.isRegularFile(loaded)) {
                try (InputStream in = Files.newInputStream(loaded)) { p.load(in); }
            }
            p.setProperty(prefix + "version", "2");
            // Writing layoutVersion makes the next load for this player read only prefixed
            // positions instead of the global ones.
            p.setProperty(prefix + "layoutVersion", "1");
            p.setProperty(prefix + "shown", "" + shown);
            p.setProperty(prefix + "profile", "" + profile);
            p.setProperty(prefix + "quests", "" + quests);
            p.setProperty(prefix + "party", "" + party);
            p.setProperty(prefix + "hotbar", "" + hotbar);
            p.setProperty(prefix + "animations", "" + animations);
            // Old position keys under this prefix are removed first, so a panel with no position
            // loses its previously stored one.
            for (Panel panel : Panel.values()) {
                p.remove(prefix + "position." + panel.id + ".x");
                p.remove(prefix + "position." + panel.id + ".y");
            }
            positions.forEach((panel, pos) -> {
                p.setProperty(prefix + "position." + panel.id + ".x", "" + pos.x);
                p.setProperty(prefix + "position." + panel.id + ".y", "" + pos.y);
            });
            // Data is written to a sibling .tmp file, which then replaces the real file,
            // atomically where the file system allows it and by a plain replacing move otherwise.
            Path tmp = loaded.resolveSibling(loaded.getFileName() + ".tmp");
            try (OutputStream out = Files.newOutputStream(tmp)) { p.store(out, "ValvaTra HUD"); }
            try {
                Files.move(tmp, loaded, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp, loaded, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) { System.err.println("ValvaTra : préférences HUD non enregistrées"); }
    }
}
