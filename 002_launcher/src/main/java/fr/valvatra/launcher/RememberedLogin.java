/*
 * Keeps one saved login per server address as the properties keys "<server>.name" and
 * "<server>.password" in a single file. Every method reads the whole file again, and save and
 * forget rewrite it whole, so entries for other servers are carried over. The methods are
 * synchronized, so their read-modify-write steps do not interleave on one instance.
 */
package fr.valvatra.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

/** "Se souvenir de moi": one saved name and password per server address, in runtime/launcher/remembered.properties. */
final class RememberedLogin {
  /** Saved credentials; close() wipes the password. */
  record Saved(String name, char[] password) implements AutoCloseable {
    /**
     * The array is shared with whoever loaded it, so it holds only NULs after close; read it
     * inside try-with-resources.
     */
    @Override public void close() { Arrays.fill(password, '\0'); }
  }

  private final Path file;

  RememberedLogin(Path root) { file = root.resolve("runtime/launcher/remembered.properties"); }

  /** Not yet on Mac: the form says "Connexion enregistrée : bientôt sur Mac". */
  static boolean supported() { return !System.getProperty("os.name", "").startsWith("Mac"); }

  synchronized boolean exists(String server) {
    // An unreadable file counts as no saved login, and only the name key decides.
    try { return read().containsKey(server + ".name"); } catch (IOException unreadable) { return false; }
  }

  synchronized Saved load(String server) throws IOException {
    Properties saved = read(); String name = saved.getProperty(server + ".name");
    if (name == null) throw new IOException("Aucune connexion enregistrée pour ce serveur.");
    // A name without a password key gives an empty array.
    return new Saved(name, saved.getProperty(server + ".password", "").toCharArray());
  }

  synchronized void save(String server, String name, char[] password) throws IOException {
    Properties saved = read(); saved.setProperty(server + ".name", name); saved.setProperty(server + ".password", new String(password)); write(saved);
  }

  synchronized void forget(String server) throws IOException {
    Properties saved = read();
    // Without a name key nothing is rewritten, so a password key left without a name stays in the
    // file.
    if (saved.remove(server + ".name") == null) return;
    saved.remove(server + ".password"); write(saved);
  }

  private Properties read() throws IOException {
    Properties saved = new Properties();
    // A missing file gives empty Properties, so the first save creates it.
    if (Files.isRegularFile(file)) try (InputStream in = Files.newInputStream(file)) { saved.load(in); }
    return saved;
  }

  private void write(Properties saved) throws IOException {
    // The parent directories are created on the first write.
    Files.createDirectories(file.getParent());
    try (OutputStream out = Files.newOutputStream(file)) { saved.store(out, "ValvaTra launcher"); }
  }
}
