/*
 * Plays a short trailer in a Swing panel: on the first play it downloads a zip archive into a
 * cache file named by its SHA-256, verifies it, then plays the WAV track from the archive as a
 * Clip and reads numbered JPEG frames from it as they are needed. Playback time is the
 * System.nanoTime distance from a start stamp, and a Swing Timer calls advance about 24 times a
 * second to choose the frame for that moment, decoding it on a virtual thread. Fields such as
 * playing, position and status are changed on the Swing event thread, and background threads hand
 * their results back through invokeLater. Those threads check the volatile closed flag, so close
 * stops downloads and discards late results, and it also releases the clip and the archive.
 */
package fr.valvatra.launcher;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

final class LauncherFilm extends JPanel implements AutoCloseable {
    static final String SHA = "bbb7107c4f344a33f87fca47cb777437662a6a31b57dabd7b856331177781792";
    static final String URL = "https://royaume.example/media/totem-20261004-voix-grave-player.zip";
    /**
     * duration is in seconds and lastFrame is the highest frame index, while expectedBytes only
     * feeds the download percentage and is not checked against the real size.
     */
    private final double duration; private final String movieSha; private final String movieUrl; private final int lastFrame; private final long expectedBytes;
    private final Launcher app;
    private final Launcher.Action play = new Launcher.Action("Lecture", false), mute = new Launcher.Action("Son : doux", false);
    /**
     * A 41 ms period gives about 24.4 ticks a second, close to the 24 frames a second the film is
     * cut into.
     */
    private final Timer timer = new Timer(41, event -> advance());
    /**
     * decoding lets only one frame decode run at a time; a tick that arrives during a decode is
     * skipped, not queued.
     */
    private final AtomicBoolean decoding = new AtomicBoolean(); private BufferedImage picture;
    private volatile boolean closed;
    private volatile ZipFile archive; private volatile Clip audio;
    /**
     * shown starts at -1 so the first advance always decodes a frame; position is in seconds and
     * started is a nanoTime value.
     */
    private boolean loading, playing, muted; private int shown = -1; private double position; private long started;
    private String status = "Le royaume en images · 38 secondes";
    LauncherFilm(Launcher launcher) { this(launcher, false); }
    LauncherFilm(Launcher launcher, boolean worlds) {
        // The frame count matches the duration at 24 fps: 30 s gives frames 0..719 and 38 s gives
        // 0..911, with the last frame used as a clamp.
        app = launcher; duration = worlds ? 30 : 38; lastFrame = worlds ? 719 : 911;
        expectedBytes = worlds ? 40_831_128 : 51_253_486; movieSha = worlds ? "4fbf91ad5155da85f184fd4f93783918c21a2294852651f580fa669a207fd50a" : SHA;
        movieUrl = worlds ? "https://royaume.example/media/mondes-player-20260926.zip" : URL;
        if (worlds) status = "Les mondes de ValvaTra · 30 secondes";
        setLayout(null); setOpaque(true); setBackground(new Color(0x14202B));
        // The still picture stays on screen until the first frame arrives; any failure to read it
        // makes the constructor throw IllegalStateException.
        try (InputStream in = getClass().getResourceAsStream(worlds ? "/art/valvatra-worlds.jpg" : "/art/valvatra-presentation-20261001.jpg")) { picture = ImageIO.read(in); }
        catch (Exception unavailable) { throw new IllegalStateException(unavailable); }
        play.addActionListener(event -> toggle());
        mute.addActionListener(event -> { muted = !muted; applyVolume(); mute.setText(muted ? "Son : coupé" : "Son : doux"); });
        play.getAccessibleContext().setAccessibleName("Lire ou mettre en pause la bande-annonce");
        // The mute button stays hidden until playback starts with a working audio clip.
        add(play); add(mute); mute.setVisible(false);
    }
    @Override public void doLayout() {
        // Each button is 7.5% of the panel height (at least 30 px) and 15% of its width (at least
        // 140 px); on 800x600 that is h = 45 and w = max(140, 120) = 140.
        int h = Math.max(30, (int)(getHeight() * .075)), w = Math.max(140, (int)(getWidth() * .15));
        play.setBounds(18, getHeight() - h - 14, w, h); mute.setBounds(getWidth() - w - 18, getHeight() - h - 14, w, h);
    }
    void toggle() {
        // Clicks are ignored while closed or while the film is loading, and a click during
        // playback pauses.
        if (closed || loading) return; if (playing) { pause(); return; }
        // load calls toggle again on the event thread once the archive is open, so the first click
        // ends up starting playback.
        if (archive == null) { load(); return; }
        // After the end is reached, the next play rewinds both the frames and the audio to zero.
        if (position >= duration) { position = 0; shown = -1; if (audio != null) audio.setMicrosecondPosition(0); }
        // started is set back by the current position so that elapsed time resumes from it; at
        // position 12.5 s it is now minus 12,500,000,000 ns.
        playing = true; started = System.nanoTime() - (long)(position * 1_000_000_000d); status = ""; play.setText("Pause");
        // applyVolume runs after start because its last fallback may stop the clip again when
        // muted.
        mute.setVisible(audio != null); if (audio != null) { audio.start(); applyVolume(); }
        // Calling advance at once shows the right frame without waiting for the first tick.
        timer.start(); advance();
    }
    void pause() {
        // The position is frozen from the clock and capped at duration, so resuming starts from
        // where the pause happened.
        if (!playing) return; position = Math.min(duration, (System.nanoTime() - started) / 1_000_000_000d);
        playing = false; timer.stop(); if (audio != null) audio.stop(); play.setText("Reprendre"); repaint();
    }
    private void load() {
        // loading and the disabled button block a second load while this one runs.
        loading = true; play.setEnabled(false); status = "Préparation du film…"; repaint();
        Thread.ofVirtual().start(() -> {
            ZipFile opened = null; Clip openedAudio = null;
            try {
                // The cache file is named by the expected hash, so a film with a different hash
                // gets its own file.
                Path cache = app.root.resolve("runtime/launcher/media/" + movieSha + ".zip");
                Files.createDirectories(cache.getParent());
                // An existing cache file is hashed again on each load, and a mismatch downloads it
                // again.
                if (!Files.isRegularFile(cache) || !hash(cache).equals(movieSha)) {
                    // The download goes to a temporary file in the cache directory; the finally
                    // block deletes it when the move did not happen, and after a move there is
                    // nothing left to delete.
                    Path partial = Files.createTempFile(cache.getParent(), "film-", ".part");
                    try {
                        var link = URI.create(movieUrl).toURL().openConnection();
                        link.setConnectTimeout(15_000); link.setReadTimeout(20_000);
                        try (InputStream in = link.getInputStream(); OutputStream out = Files.newOutputStream(partial)) {
                            byte[] buffer = new byte[65_536]; long total = 0; int read, lastPercent = -1;
                            while ((read = in.read(buffer)) != -1) {
                                // Closing the panel ends the download at the next chunk through
                                // InterruptedIOException.
                                if (closed) throw new InterruptedIOException(); total += read;
                                // More than 60,000,000 bytes stops the download.
                                if (total > 60_000_000) throw new IOException("Film trop volumineux"); out.write(buffer, 0, read);
                                // The percentage stays at 99 or below and is only posted when it
                                // changes; 25,626,743 of 51,253,486 bytes gives 50.
                                int percent = (int)Math.min(99, total * 100 / expectedBytes);
                                if (percent != lastPercent) { SwingUtilities.invokeLater(() -> { if (!closed) { status = "Préparation du film · " + percent + " %"; repaint(); } }); lastPercent = percent; }
                            }
                        }
                        // A hash mismatch throws, the partial file is deleted, and the user sees
                        // the retry message.
                        if (!hash(partial).equals(movieSha)) throw new IOException("Film incomplet");
                        Files.move(partial, cache, StandardCopyOption.REPLACE_EXISTING);
                    } finally { Files.deleteIfExists(partial); }
                }
                // opened stays set until it is handed over, so the outer finally closes it if a
                // later step throws.
                opened = new ZipFile(cache.toFile());
                // Audio is optional: a missing or unreadable track closes any half-opened clip and
                // leaves the film silent.
                try (InputStream raw = opened.getInputStream(opened.getEntry("music.wav")); BufferedInputStream buffered = new BufferedInputStream(raw); AudioInputStream stream = AudioSystem.getAudioInputStream(buffered)) {
                    // The whole track is read into memory and scaled to 22% of its amplitude
                    // before it fills the clip.
                    byte[] sound = stream.readAllBytes(); attenuate(sound, .22); openedAudio = AudioSystem.getClip();
                    openedAudio.open(stream.getFormat(), sound, 0, sound.length);
                } catch (Exception ignored) { if (openedAudio != null) openedAudio.close(); openedAudio = null; }
                // Clearing the locals hands the archive and the clip to the event thread, so the
                // finally block no longer closes them.
                ZipFile readyArchive = opened; Clip readyAudio = openedAudio; opened = null; openedAudio = null;
                SwingUtilities.invokeLater(() -> {
                    // If the panel was closed during loading, the new resources are released here
                    // instead of being kept.
                    if (closed) { try { readyArchive.close(); } catch (Exception ignored) { } if (readyAudio != null) readyAudio.close(); return; }
                    archive = readyArchive; audio = readyAudio; loading = false; play.setEnabled(true); toggle();
                });
            } catch (Exception unavailable) {
                // Any failure shows a retry label and leaves archive null, so the next click calls
                // load again.
                SwingUtilities.invokeLater(() -> { if (!closed) { loading = false; play.setEnabled(true); play.setText("Réessayer"); status = "Film indisponible. Réessayez, ou retrouvez-le sur royaume.example."; repaint(); } });
            } finally { if (opened != null) try { opened.close(); } catch (Exception ignored) { } if (openedAudio != null) openedAudio.close(); }
        });
    }
    // Scales 16-bit little-endian PCM samples in place.
    static void attenuate(byte[] sound, double gain) {
        // Each pair of bytes becomes a signed short, is scaled and is truncated toward zero; bytes
        // 0x10,0x27 (10000) at gain .22 become 2200, written as 0x98,0x08, and a trailing odd byte
        // is left unchanged.
        for (int i = 0; i + 1 < sound.length; i += 2) { int sample = (int)((short)((sound[i] & 0xFF) | ((sound[i + 1] & 0xFF) << 8)) * gain); sound[i] = (byte)sample; sound[i + 1] = (byte)(sample >> 8); }
    }
    private static String hash(Path file) throws Exception {
        var digest = MessageDigest.getInstance("SHA-256");
        // The file is read in 64 KiB chunks, and the lowercase hex digest is compared with
        // movieSha.
        try (InputStream in = Files.newInputStream(file)) { byte[] buffer = new byte[65_536]; int read; while ((read = in.read(buffer)) != -1) digest.update(buffer, 0, read); }
        return HexFormat.of().formatHex(digest.digest());
    }
    private void applyVolume() {
        if (audio == null) return;
        // The mute control is used first; without it the master gain goes to its minimum or back
        // to 0 dB, capped at the control's maximum.
        if (audio.isControlSupported(BooleanControl.Type.MUTE)) ((BooleanControl)audio.getControl(BooleanControl.Type.MUTE)).setValue(muted);
        else if (audio.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            FloatControl gain = (FloatControl)audio.getControl(FloatControl.Type.MASTER_GAIN); gain.setValue(muted ? gain.getMinimum() : Math.min(0, gain.getMaximum()));
        } else if (muted) audio.stop(); else if (playing) audio.start();
    }
    private void advance() {
        // Playback pauses itself when the panel is not showing or when a menu is open over it.
        if (!playing || closed) return; if (!isShowing() || app.menus.visible()) { pause(); return; }
        position = Math.min(duration, (System.nanoTime() - started) / 1_000_000_000d);
        // A frame index is seconds times 24, capped at lastFrame; at 10.5 s it is 252 and reads
        // the entry "0253.jpg", because entries are numbered from 1 with four digits.
        int frame = Math.min(lastFrame, (int)(position * 24));
        if (frame != shown && decoding.compareAndSet(false, true)) Thread.ofVirtual().start(() -> {
            // archive is read once into a local because close may set it to null while the decode
            // runs.
            try { ZipFile current = archive; if (current == null) return; BufferedImage next;
                try (InputStream in = current.getInputStream(current.getEntry(String.format(Locale.ROOT, "%04d.jpg", frame + 1)))) { next = ImageIO.read(in); }
                // The new picture is applied only if the panel is still open, and shown is updated
                // to stop the same frame from being decoded again.
                SwingUtilities.invokeLater(() -> { if (!closed) { picture = next; shown = frame; repaint(); } });
            } catch (Exception unavailable) { SwingUtilities.invokeLater(() -> { pause(); status = "Lecture interrompue. Vous pouvez relancer le film."; repaint(); }); }
            finally { decoding.set(false); }
        });
        // The end check runs after the decode is scheduled, so the last frame is still requested;
        // the button text set by pause is then replaced with "Revoir".
        if (position >= duration) { pause(); play.setText("Revoir"); status = "ValvaTra revient. À vous d’écrire la suite."; repaint(); }
    }
    @Override protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics); Graphics2D g = (Graphics2D)graphics.create(); Launcher.quality(g); int w = getWidth(), h = getHeight();
        // The picture is scaled to fit and centred with bars; 1920x1080 in 800x600 gives scale
        // 0.4167, a size of 800x450 and a 75 px top offset.
        if (picture != null) { double scale = Math.min((double)w / picture.getWidth(), (double)h / picture.getHeight()); int dw = (int)(picture.getWidth() * scale), dh = (int)(picture.getHeight() * scale); g.drawImage(picture, (w - dw) / 2, (h - dh) / 2, dw, dh, null); }
        // A dark gradient fills the bottom 90 px, behind the status text and the buttons.
        g.setPaint(new GradientPaint(0, h - 90, new Color(0, 0, 0, 0), 0, h, new Color(0xD0111921, true))); g.fillRect(0, h - 90, w, 90);
        g.setColor(ImperialStyle.GOLD); g.drawRect(0, 0, w - 1, h - 1);
        // The font size is h/35 with a floor of 11, and the text is cut to fit 28 px inside the
        // width, then centred 62 px above the bottom edge.
        if (!status.isEmpty()) { g.setFont(ImperialStyle.body(Math.max(11, h / 35))); g.setColor(new Color(0xF5ECDB)); g.getFontMetrics(); String text = Launcher.Surface.fit(g, status, Math.max(11, h / 35), w - 28, false); g.drawString(text, (w - g.getFontMetrics().stringWidth(text)) / 2, h - 62); }
        g.dispose();
    }
    /**
     * archive is cleared before it is closed, so a running decode finds null or fails into the
     * interrupted state, and the closed flag suppresses its later updates.
     */
    @Override public void close() { closed = true; timer.stop(); if (audio != null) { audio.stop(); audio.close(); } ZipFile value = archive; archive = null; if (value != null) try { value.close(); } catch (Exception ignored) { } }
}
