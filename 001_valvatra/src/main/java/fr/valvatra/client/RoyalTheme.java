/*
 * Shared ARGB colours, animation durations and the UV bounds of the 9-slice panel texture.
 * RoyalMotion writes its 150 and 180 ms as literals, so keep HOVER_MS and OPEN_MS in step with
 * those.
 */
package fr.valvatra.client;

/** Palette impériale partagée par les interfaces ValvaTra. */
public final class RoyalTheme
{
    public static final int BACKGROUND = 0xFFE9E4D8;
    public static final int SURFACE = 0xFFF2EEE5;
    public static final int INSET = 0xFFDDD7CA;
    public static final int INK = 0xFF343D49;
    public static final int MUTED = 0xFF69645A;
    public static final int GOLD = 0xFF805E2C;
    public static final int METAL = 0xFFBA9C62;
    public static final int EDGE = 0xFFAA9B82;
    public static final int HOVER = 0xFFD8C9AB;
    public static final int DISABLED = 0xFF817C73;
    public static final int ERROR = 0xFF9B332D;
    public static final int SUCCESS = 0xFF426638;
    public static final int HOVER_MS = 150;
    public static final int OPEN_MS = 180;

    // Coordonnées UV du 9-slice de la texture de panneau.
    public static final float U0 = 0.012f, V0 = 0.012f;
    public static final float U1 = 0.988f, V1 = 0.968f;
    /**
     * Corner size in UV units, used for both axes; panel chooses its pixel corner size separately,
     * so corners stretch to whatever size it picks.
     */
    public static final float SLICE = 0.105f;

    private RoyalTheme()
    {
    }
}
