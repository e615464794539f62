/*
 * Constants for the royal theme: opaque colours packed as 0xAARRGGBB, two transition durations,
 * and the panel texture's source rectangle and nine-slice border as texture fractions.
 */
package fr.valvatra.launcher;

/** Immutable design tokens for the royal launcher theme. */
public final class RoyalTheme {
    /**
     * SUCCESS and GOLD carry the same RGB as the online and offline status dot colours used in
     * RoyalLauncherHome.
     */
    public static final int BACKGROUND = 0xffe9e4d8;
    public static final int SURFACE = 0xfff2eee5;
    public static final int INSET = 0xffddd7ca;
    public static final int INK = 0xff343d49;
    public static final int MUTED = 0xff69645a;
    public static final int GOLD = 0xff805e2c;
    public static final int METAL = 0xffba9c62;
    public static final int EDGE = 0xffaa9b82;
    public static final int HOVER = 0xffd8c9ab;
    public static final int DISABLED = 0xff817c73;
    public static final int ERROR = 0xff9b332d;
    public static final int SUCCESS = 0xff426638;
    /**
     * Durations in milliseconds.
     */
    public static final int HOVER_MS = 150;
    public static final int OPEN_MS = 180;

    /** Source rectangle and slice size, as fractions of the panel texture. */
    public static final float U0 = 0.012f;
    public static final float V0 = 0.012f;
    public static final float U1 = 0.988f;
    public static final float V1 = 0.968f;
    public static final float SLICE = 0.105f;

    /**
     * Private constructor so the constants class cannot be instantiated.
     */
    private RoyalTheme() {
    }
}
