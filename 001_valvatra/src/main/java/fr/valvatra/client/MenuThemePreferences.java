package fr.valvatra.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * Fond des menus choisi par le joueur, dont chaque panneau tire sa texture. Fichier `.properties`
 * dans le répertoire de jeu ; la clé `player.<uuid>.theme` du joueur connecté prime sur `theme`.
 * Toute anomalie de ce fichier donne le thème d'origine.
 */
final class MenuThemePreferences {
    /**
     * The constant's name() is what the file stores. Renaming a constant makes saved choices fall
     * back to IVORY.
     */
    enum Theme {
        IVORY("Ivoire original", "royal-panel"), LIGHT("Clair discret", "royal-panel-light"),
        HONEY("Beige miel", "royal-panel-honey"), PARCHMENT("Parchemin vieilli", "royal-panel-parchment"),
        DARK("Sombre", "royal-panel-dark");
        final String label;
        final Identifier texture;
        Theme(String label, String panel) {
            this.label = label;
            this.texture = Identifier.parse("valvatra:textures/gui/" + panel + ".png");
        }
    }

    /**
     * Shared by every screen. loaded stays null until a game directory exists.
     */
    private static Theme selected = Theme.IVORY;
    private static Path loaded;
    private static UUID loadedPlayer;

    /** Cheap and never null: the file is read again only when the game directory or player changes. */
    static Theme selected() {
        load();
        return selected;
    }

    static void select(Theme theme) {
        load();
        selected = theme;
        // With no game directory, the choice lasts only for this session.
        if (loaded == null) return;
        try {
            // The existing file is merged so that other players' choices survive the write.
            Properties p = read(loaded);
            p.setProperty(key(), theme.name());
            // The file is written beside the target and then moved over it, so a failed store
            // leaves the previous file untouched.
            Path tmp = loaded.resolveSibling(loaded.getFileName() + ".tmp");
            try (OutputStream out = Files.newOutputStream(tmp)) { p.store(out, "ValvaTra menus"); }
            Files.move(tmp, loaded, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) { System.err.println("ValvaTra : fond des menus non enregistré"); }
    }

    private static void load() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.gameDirectory == null) return;
        Path file = mc.gameDirectory.toPath().resolve("valvatra-menu.properties");
        UUID player = mc.player == null ? null : mc.player.getUUID();
        // Reloads only when the directory or the connected player differs from the last load.
        // Leaving a world (player becomes null) also counts as a change.
        if (file.equals(loaded) && Objects.equals(player, loadedPlayer)) return;
        loaded = file; loadedPlayer = player;
        Properties p = read(file);
        // The player's key falls back to the shared "theme" key. A missing or unknown name matches
        // no constant and leaves IVORY.
        String name = p.getProperty(key(), p.getProperty("theme", ""));
        selected = Theme.IVORY;
        for (Theme theme : Theme.values()) if (theme.name().equals(name)) selected = theme;
    }

    /**
     * Depends on loadedPlayer, so it is only meaningful after load().
     */
    private static String key() { return loadedPlayer == null ? "theme" : "player." + loadedPlayer + ".theme"; }

    private static Properties read(Path file) {
        Properties p = new Properties();
        if (Files.isRegularFile(file)) {
            // An unreadable or malformed file reads as empty. select() then rewrites it with only
            // the current key.
            try (InputStream in = Files.newInputStream(file)) { p.load(in); } catch (Exception ignored) { }
        }
        return p;
    }
}
