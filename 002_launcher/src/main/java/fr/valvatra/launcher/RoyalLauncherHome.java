/*
 * Paints the launcher home screen on a fixed 1440×900 logical canvas. Background.paint keeps an
 * offscreen image of the parts that do not change (backdrop art, sidebar, frames, trailer card and
 * news card), rendered at the device pixel size implied by the current transform, and rebuilds it
 * only when that size changes. The live server-status dot and text are drawn over the cached image
 * on every call. Both illustrations are loaded from classpath resources during class
 * initialization, so a missing resource makes the class fail to initialize with an
 * IllegalStateException.
 */
package fr.valvatra.launcher;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

final class RoyalLauncherHome {
    /**
     * Holds the cached static layer between paints, so each paint after the first costs one image
     * copy plus the status text.
     */
    static final class Background {
        /**
         * Null until the first paint, then replaced whenever the required pixel size changes.
         */
        private BufferedImage image;

        /**
         * Expects a graphics context whose transform maps the 1440×900 logical space onto the
         * output.
         */
        void paint(Graphics2D g, Launcher launcher) {
            AffineTransform transform = g.getTransform();
            // The scale factor is the length of the transformed x axis, which also covers rotation
            // or shear; e.g. a plain 2× scale gives 2880×1800 and 1.25× gives 1800×1125, rounded
            // up and never below 1.
            int outputWidth = Math.max(1, (int) Math.ceil(1440 * Math.hypot(transform.getScaleX(), transform.getShearY())));
            int outputHeight = Math.max(1, (int) Math.ceil(900 * Math.hypot(transform.getScaleY(), transform.getShearX())));
            if (image == null || image.getWidth() != outputWidth || image.getHeight() != outputHeight) {
                // Releases the old image's resources before the replacement is allocated.
                if (image != null) image.flush();
                image = new BufferedImage(outputWidth, outputHeight, BufferedImage.TYPE_INT_RGB);
                Graphics2D cache = image.createGraphics();
                Launcher.quality(cache);
                // Lets paintStatic draw in logical 1440×900 units while filling every pixel of the
                // cache.
                cache.scale(outputWidth / 1440.0, outputHeight / 900.0);
                paintStatic(cache, launcher);
                cache.dispose();
            }
            // Drawn back at logical size, so under the same transform the cache pixels land about
            // one-to-one on the output.
            g.drawImage(image, 0, 0, 1440, 900, null);
            // Kept outside the cache because the status changes with every ping result and with
            // the updating and repairing flags.
            paintStatus(g, launcher);
        }
    }

    /**
     * Both images are read during class initialization, CARRIAGES first.
     */
    private static final BufferedImage CARRIAGES = carriages();
    private static final BufferedImage TRAILER = trailerPoster();

    private static BufferedImage trailerPoster() {
        try (InputStream stream = RoyalLauncherHome.class.getResourceAsStream("/art/valvatra-trailer.jpg")) {
            return ImageIO.read(stream);
        } catch (Exception error) {
            throw new IllegalStateException("Missing trailer poster", error);
        }
    }

    private static BufferedImage carriages() {
        try (InputStream stream = RoyalLauncherHome.class.getResourceAsStream("/art/news-carriages-20260923.png")) {
            return ImageIO.read(stream);
        } catch (Exception error) {
            throw new IllegalStateException("Missing carriage illustration", error);
        }
    }

    private static void paintStatic(Graphics2D g, Launcher launcher) {
        g.setColor(ImperialStyle.STONE);
        g.fillRect(0, 0, 1440, 900);

        // Cover-fit: scale so the art covers at least 1232×684, then centre it in the 1238×690
        // clipped area right of the sidebar; e.g. 1920×1080 art gives scale 0.6417, size 1232×693,
        // drawn at x 205, y −1.
        double scale = Math.max(1232.0 / launcher.art.getWidth(), 684.0 / launcher.art.getHeight());
        int width = (int) (launcher.art.getWidth() * scale);
        int height = (int) (launcher.art.getHeight() * scale);
        // Restoring the clip keeps the sidebar and cards from being cut to the art area.
        Shape previousClip = g.getClip();
        g.clipRect(202, 0, 1238, 690);
        g.drawImage(launcher.art, 202 + (1238 - width) / 2, (690 - height) / 2, width, height, null);
        g.setClip(previousClip);

        ImperialStyle.frame(g, 7, 8, 190, 884);
        g.drawImage(launcher.logo, 39, 24, 124, 124, null);
        g.drawImage(ImperialStyle.WORDMARK, 24, 153, 157, 32, null);
        Launcher.text(g, "VOTRE ROYAUME", 10, ImperialStyle.MUTED, 45, 210, false);

        Launcher.text(g, "Graphismes · Serveurs", 10, ImperialStyle.MUTED, 34, 800, false);
        Launcher.text(g, "Réparation", 10, ImperialStyle.MUTED, 65, 817, false);
        Launcher.text(g, "valvatra.com", 12, ImperialStyle.MUTED, 53, 864, false);

        Launcher.text(g, "Votre aventure commence ici", 25, Launcher.IVORY, 244, 48, true);
        // Frame for the status block that paintStatus fills at 483–1182 across and 572–673 down.
        ImperialStyle.frame(g, 462, 572, 720, 101);
        trailerCard(g);
        news(g, 832, 712, 588, "Les attelages du royaume", "Voyagez à bord de votre carrosse.", CARRIAGES, 1);
    }

    private static void trailerCard(Graphics2D g) {
        ImperialStyle.frame(g, 222, 712, 596, 170);
        g.drawImage(TRAILER, 236, 758, 136, 77, null);
        g.setColor(ImperialStyle.GOLD);
        // Right-pointing gold triangle drawn on top of the trailer poster.
        g.fillPolygon(new int[]{292, 292, 312}, new int[]{778, 804, 791}, 3);
        Launcher.text(g, "15 ANS PLUS TARD", 10, ImperialStyle.GOLD, 387, 745, false);
        Launcher.text(g, "ValvaTra revient.", 21, ImperialStyle.INK, 387, 776, true);
        Launcher.text(g, "La bande-annonce · 15 secondes", 12, ImperialStyle.MUTED, 387, 800, false);
    }

    private static void paintStatus(Graphics2D g, Launcher launcher) {
        // A result only counts when it was measured for the currently selected server's address,
        // so a stale result for another server shows "Vérification…" instead.
        boolean measured = launcher.status != null && launcher.statusTarget.equals(launcher.settings.current().address());
        boolean online = measured && launcher.status.online();
        g.setColor(new Color(online ? 0x426638 : 0x805e2c));
        g.fillOval(483, 605, 9, 9);
        String state = measured ? (online ? "En ligne" : "Indisponible") : "Vérification…";
        Launcher.text(g, Launcher.Surface.fit(g, launcher.settings.current().name() + " · " + state, 17, 328, true), 17, ImperialStyle.INK, 503, 614, true);
        // Second line priority: updating, then repairing, then player count and latency when
        // online, otherwise the server address.
        Launcher.text(g, launcher.updating ? "Mise à jour en cours…" : launcher.repairing ? "Vérification des fichiers…"
                : online ? launcher.status.players() + " joueurs · " + launcher.status.latency() + " ms"
                : launcher.settings.current().address(), 12, ImperialStyle.MUTED, 503, 641, false);
    }

    /**
     * The image is drawn 240 wide into a 136×140 clip, and each crop step shifts it 40 units left;
     * crop 1 shows the slice from 40 to 176 of the drawn width.
     */
    private static void news(Graphics2D g, int x, int y, int width, String title, String subtitle, BufferedImage image, int crop) {
        ImperialStyle.frame(g, x, y, width, 170);
        Shape previousClip = g.getClip();
        g.clipRect(x + 14, y + 14, 136, 140);
        g.drawImage(image, x + 14 - crop * 40, y + 14, 240, 140, null);
        g.setClip(previousClip);
        Launcher.text(g, "À LA UNE", 10, ImperialStyle.GOLD, x + 165, y + 33, false);
        Launcher.text(g, title, 21, ImperialStyle.INK, x + 165, y + 64, true);
        Launcher.text(g, subtitle, 12, ImperialStyle.MUTED, x + 165, y + 88, false);
    }
}
