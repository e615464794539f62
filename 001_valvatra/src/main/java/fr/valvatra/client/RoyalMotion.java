/*
 * Time-based easing values for GUI drawing: an opening fade from 0 to 1 over 180 ms after the
 * current screen changes, and hover progress per rectangle that moves a full swing in 150 ms. Both
 * call context first, which detects a new screen by identity and resets the opening time and the
 * hover cache. When HudPreferences.animations is off, both return their end values at once.
 */
package fr.valvatra.client;

import java.util.HashMap;

import net.minecraft.client.Minecraft;

/** Animations d'ouverture et de survol, réinitialisées à chaque changement d'écran. */
final class RoyalMotion
{
    /**
     * Progress in 0..1 and the time of its last update.
     */
    private static final class Tween
    {
        double value;
        long time = System.nanoTime();
    }

    /**
     * Screen seen at the last call, compared by identity.
     */
    private static Object screen;
    private static long opened;
    private static final HashMap<Long, Tween> hover = new HashMap<>();

    private static void context()
    {
        Object now = Minecraft.getInstance().gui.screen();
        if (now != screen)
        {
            screen = now;
            opened = System.nanoTime();
            hover.clear();
        }
    }

    static float opening()
    {
        context();
        // Linear over 180 ms: 90 ms after opening gives 0.5.
        return HudPreferences.animations ? (float) Math.clamp(
                (System.nanoTime() - opened) / 180_000_000.0, 0.0, 1.0) : 1.0F;
    }

    static float hover(int x, int y, int w, int h, boolean target)
    {
        context();
        if (!HudPreferences.animations)
            return target ? 1.0F : 0.0F;
        // Packs the low 16 bits of x, y, w and h into one key, so rectangles with the same
        // geometry share one tween.
        long key = (long) (x & 0xFFFF) << 48 | (long) (y & 0xFFFF) << 32
                | (long) (w & 0xFFFF) << 16 | (h & 0xFFFF);
        Tween t = hover.get(key);
        if (t == null)
        {
            // Le cache est vidé à chaque changement d'écran ; cette garde borne aussi sa taille.
            if (hover.size() > 512)
                hover.clear();
            t = new Tween();
            hover.put(key, t);
        }
        long now = System.nanoTime();
        // Elapsed time in 150 ms units: 75 ms since the last call moves the value by 0.5; negative
        // elapsed time is clamped to 0.
        double step = Math.max(0.0, (now - t.time) / 150_000_000.0);
        t.time = now;
        t.value = target ? Math.min(1.0, t.value + step)
                : Math.max(0.0, t.value - step);
        // Smoothstep easing: 0.5 stays 0.5 and 0.25 becomes 0.15625.
        return (float) (t.value * t.value * (3.0 - 2.0 * t.value));
    }
}
