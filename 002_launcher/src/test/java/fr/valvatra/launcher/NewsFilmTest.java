package fr.valvatra.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Services;

/** "Actualités" and the home film: the film is downloaded from https://royaume.example/media/…, the services stand-in, and checked against its pinned SHA-256. */
class NewsFilmTest {
  static Services services;
  /**
   * Byte length of the generated film. Every recorded download must carry it.
   */
  static long size;
  // Each film response that reached the launcher, seen through the JDK's response cache hook: URL and length.
  static final List<String> downloads = Collections.synchronizedList(new ArrayList<>());

  @BeforeAll
  static void start(@TempDir Path media) throws Exception {
    // A film in the player's format (a music track is optional): one frame. It cannot have the pinned hash.
    Path film = media.resolve("totem-20261004-voix-grave-player.zip");
    try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(film))) {
      // The only entry is a blank 64x36 JPEG named 0001.jpg.
      zip.putNextEntry(new ZipEntry("0001.jpg")); ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg", zip);
    }
    size = Files.size(film);
    // Port 443 and the JVM's own trust store let the HTTPS request for LauncherFilm.URL be
    // answered by this service, which serves files from media.
    services = Services.start("port=443", "trust-store=" + System.getProperty("javax.net.ssl.trustStore"), "media=" + media);
    // get returns null, so nothing is served from cache. put records the URL and length, then
    // returns null, so nothing is stored. The hook is JVM-wide.
    ResponseCache.setDefault(new ResponseCache() {
      @Override public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) { return null; }
      @Override public CacheRequest put(URI uri, URLConnection connection) { downloads.add(uri + " " + connection.getContentLengthLong()); return null; }
    });
  }

  @AfterAll
  static void stop() { ResponseCache.setDefault(null); services.close(); }

  @BeforeEach
  void clear() { downloads.clear(); }

  static AbstractButton filmButton(Launcher app, String text) { return Bench.find(app.surface.film, AbstractButton.class, button -> button.getText().equals(text)); }

  /** The film reached the stand-in once per start, was refused by the hash check, and nothing was kept. */
  static void refused(Launcher app, Path dir, int starts) throws Exception {
    // An enabled "Réessayer" marks the end of a refused download.
    Bench.await(() -> filmButton(app, "Réessayer") != null && filmButton(app, "Réessayer").isEnabled());
    // One recorded response per start, each with the full film length.
    assertEquals(Collections.nCopies(starts, LauncherFilm.URL + " " + size), downloads);
    // After the hash refusal, the media folder holds no file at all.
    try (var kept = Files.list(dir.resolve("runtime/launcher/media"))) { assertEquals(0, kept.count()); }
    // The sound control stays hidden while no film plays.
    assertFalse(filmButton(app, "Son : doux").isVisible());
  }

  /** "Actualités": the journal with its illustrations; "Voir la bande-annonce ↗" closes it and starts the film. */
  @Test
  void journalStartsTrailer(@TempDir Path dir) throws Exception {
    Launcher app = Bench.launcher(Bench.root(dir, "127.0.0.1:1"));
    Bench.click(app.surface, "Actualités");
    assertEquals("Fais défiler pour découvrir toutes les nouveautés.", app.menus.feedback.getText());
    // Illustrations are found by component name.
    for (String art : List.of("steamCarsIllustration", "newsIllustration")) assertNotNull(Bench.find(app.menus.shade, JComponent.class, panel -> art.equals(panel.getName())));
    Bench.click(app.menus.shade, "Voir la bande-annonce ↗");
    assertFalse(app.menus.visible());
    refused(app, dir, 1);
  }

  /** "Lire le film" starts the download, a second start while it loads is ignored, and "Réessayer" downloads again. */
  @Test
  void playButtonsDownloadAgainAfterRefusal(@TempDir Path dir) throws Exception {
    Launcher app = Bench.launcher(Bench.root(dir, "127.0.0.1:1"));
    // Both clicks run in one event, before the download can end.
    assertFalse(Bench.edt(() -> {
      AbstractButton start = Bench.find(app.surface, AbstractButton.class, button -> button.getText().equals("Lire le film"));
      // The second click lands while the film loads and must not start another download. "Lecture"
      // stays disabled meanwhile.
      start.doClick(); start.doClick();
      return filmButton(app, "Lecture").isEnabled();
    }));
    refused(app, dir, 1);
    Bench.run(() -> filmButton(app, "Réessayer").doClick());
    // Waiting for the second response keeps refused() from passing on the first attempt's state.
    Bench.await(() -> downloads.size() == 2);
    refused(app, dir, 2);
  }
}
