/*
 * Draws a translucent panel showing a LoadingState: a dimmed backdrop, a framed card with title
 * and detail, and a progress bar. The bar is filled when the total is known and shows a sliding
 * block otherwise. show swaps in a new state and starts an 80 ms repaint timer; finish stops the
 * timer and hides the panel. All drawing uses a fixed 1440 by 900 design space that is scaled to
 * the panel's real size.
 */
package fr.valvatra.launcher;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;
import javax.swing.Timer;

final class LoadingOverlay extends JPanel {
    LoadingState state = LoadingState.waiting(
            "Préparation de votre aventure",
            "Veuillez patienter…");
    /**
     * The timer only repaints, because the sliding block's position is read from the clock at
     * paint time.
     */
    final Timer animation = new Timer(80, event -> repaint());

    LoadingOverlay() {
        setOpaque(false);
        setVisible(false);
        // An empty listener still makes this panel the target of mouse events, so clicks over the
        // overlay do not reach components beneath it.
        addMouseListener(new MouseAdapter() {
        });
    }

    void show(LoadingState state) {
        this.state = state;
        setVisible(true);
        animation.start();
        repaint();
    }

    void finish() {
        animation.stop();
        setVisible(false);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        // Draws on a copy so the scale and clip set below do not leak into the caller's Graphics;
        // dispose at the end releases the copy.
        var g2 = (Graphics2D) graphics.create();
        Launcher.quality(g2);
        g2.scale(getWidth() / 1440.0, getHeight() / 900.0);
        g2.setColor(new Color(20, 24, 25, 175));
        g2.fillRect(0, 0, 1440, 900);

        int x = 365;
        int y = 300;
        int width = 710;
        ImperialStyle.frame(g2, x, y, width, 300);
        g2.drawImage(ImperialStyle.CREST, x + 38, y + 30, 46, 46, null);
        Launcher.text(g2, "VALVATRA · VOTRE AVENTURE",
                12, ImperialStyle.GOLD, x + 99, y + 58, false);
        Launcher.text(g2, state.title(), 25, ImperialStyle.INK, x + 38, y + 114, true);
        Launcher.text(g2, state.detail(), 15, ImperialStyle.MUTED, x + 38, y + 151, false);

        int barX = x + 38;
        int barY = y + 181;
        int barWidth = width - 76;
        g2.setColor(new Color(
                ImperialStyle.GOLD.getRed(),
                ImperialStyle.GOLD.getGreen(),
                ImperialStyle.GOLD.getBlue(),
                45));
        g2.fillRoundRect(barX, barY, barWidth, 15, 8, 8);
        var previousClip = g2.getClip();
        g2.clip(new RoundRectangle2D.Double(barX, barY, barWidth, 15, 8, 8));
        g2.setColor(ImperialStyle.GOLD);
        if (state.determinate()) {
            // Example: 50 of 200 bytes gives 0.25, which fills 158 of the 634-unit bar.
            double ratio = Math.clamp(state.received() / (double) state.total(), 0, 1);
            g2.fillRect(barX, barY, (int) (barWidth * ratio), 15);
        } else {
            int travel = barWidth + 160;
            // The 160-unit block advances one unit every 8 ms. With the 634-unit bar the travel is
            // 794, so startX cycles from -160 to 633 about every 6.4 s and the clip hides the
            // parts outside the track.
            int startX = (int) ((System.nanoTime() / 8_000_000L) % travel) - 160;
            g2.fillRoundRect(barX + startX, barY, 160, 15, 8, 8);
        }
        g2.setClip(previousClip);

        if (state.determinate()) {
            Launcher.text(g2, state.amount(), 13, ImperialStyle.INK, barX, barY + 40, false);
            String percentText = state.percentage() + " %";
            // The font is set before measuring so the percentage text ends at the bar's right
            // edge.
            g2.setFont(ImperialStyle.body(13));
            Launcher.text(g2, percentText, 13, ImperialStyle.INK,
                    barX + barWidth - g2.getFontMetrics().stringWidth(percentText), barY + 40, false);
        }
        Launcher.text(g2, "Le launcher continuera automatiquement.",
                12, ImperialStyle.MUTED, barX, y + 267, false);
        g2.dispose();
    }
}
