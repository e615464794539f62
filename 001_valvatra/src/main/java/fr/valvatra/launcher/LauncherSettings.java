/*
 * Loads and saves the launcher preferences (nickname, a list of servers and the selected index) in
 * a properties file under the launcher root. The keys are nickname, selected, count and
 * server.N.name or server.N.address. Invalid stored values make the constructor throw IOException
 * and leave the file as it is. Missing servers or an out-of-range index are replaced with
 * defaults, and save writes a temporary file before moving it into place.
 */
package fr.valvatra.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class LauncherSettings {
    public record Server(String name, String address) {
        @Override public String toString() { return name + " — " + address; }
    }
    /**
     * selected is an index into this list, and current depends on it staying in range.
     */
    public final List<Server> servers = new ArrayList<>();
    public String nickname = "Aventurier";
    public int selected;
    private final Path file;

    public LauncherSettings(Path root) throws IOException {
        file = root.resolve("runtime/launcher/preferences.properties");
        if (Files.exists(file)) {
            Properties p = new Properties();
            try (InputStream in = Files.newInputStream(file)) { p.load(in); }
            nickname = p.getProperty("nickname", "Aventurier");
            try {
                // At most 100 servers are read, and a missing count reads none.
                int count = Math.min(100, Integer.parseInt(p.getProperty("count", "0")));
                for (int i = 0; i < count; i++) {
                    String address = p.getProperty("server." + i + ".address", "");
                    // Any IllegalArgumentException thrown here or by parseInt, including
                    // NumberFormatException, is turned into the IOException below.
                    ServerStatus.address(address);
                    servers.add(new Server(p.getProperty("server." + i + ".name", "Serveur"), address));
                }
                selected = Integer.parseInt(p.getProperty("selected", "0"));
            } catch (IllegalArgumentException invalidPreferences) {
                throw new IOException("Préférences du launcher invalides ; fichier conservé : " + file, invalidPreferences);
            }
        }
        // With no stored server, one default entry is added, so current always has something to
        // return after construction.
        if (servers.isEmpty()) servers.add(new Server("ValvaTra", "203.0.113.10:25565"));
        // An index out of range resets to 0; selected 5 with two servers becomes 0.
        if (selected < 0 || selected >= servers.size()) selected = 0;
    }
    /**
     * This throws IndexOutOfBoundsException if the list or selected is changed later so that the
     * index no longer fits.
     */
    public Server current() { return servers.get(selected); }
    public void save() throws IOException {
        Properties p = new Properties();
        p.setProperty("nickname", nickname); p.setProperty("selected", "" + selected); p.setProperty("count", "" + servers.size());
        for (int i = 0; i < servers.size(); i++) { p.setProperty("server." + i + ".name", servers.get(i).name); p.setProperty("server." + i + ".address", servers.get(i).address); }
        Files.createDirectories(file.getParent());
        // The temporary file is created in the same directory, so the move stays on one file
        // store.
        Path temp = Files.createTempFile(file.getParent(), "preferences-", ".tmp");
        try (OutputStream out = Files.newOutputStream(temp)) { p.store(out, "ValvaTra launcher"); }
        // An atomic replace is tried first, and a plain replacing move is the fallback when the
        // file system cannot do it.
        try { Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); }
        catch (AtomicMoveNotSupportedException unsupported) { Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING); }
    }
}
