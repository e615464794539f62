/*
 * A modal confirmation with a title, a wrapped description and Cancel and Confirm buttons; both
 * buttons return to the screen that opened it. Confirm first disables itself, then restores the
 * parent, then runs the action, so the action runs with the parent already shown and may replace
 * it with another screen.
 */
package fr.valvatra.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Confirmation impériale qui revient à l'écran demandeur. */
public final class RoyalConfirmScreen extends Screen
{
    private final Screen parent;
    private final String description;
    private final Runnable action;
    /**
     * Panel rectangle, computed in init from the current window size.
     */
    private int x, y, w, h;
    public RoyalConfirmScreen(Screen parent, String title, String description, Runnable action)
    {
        super(Component.literal(title));
        this.parent = parent;
        this.description = description;
        this.action = action;
    }

    @Override
    protected void init()
    {
        // The box is at most 330×138 and shrinks to keep 12 pixels of margin in small windows,
        // then is centred.
        w = Math.min(330, width - 24);
        h = Math.min(138, height - 24);
        x = (width - w) / 2;
        y = (height - h) / 2;
        addRenderableWidget(Button.builder(Component.literal("Annuler"),
                b -> onClose()).bounds(x + 12, y + h - 32, (w - 30) / 2, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Confirmer"),
                b -> { b.active = false; minecraft.gui.setScreen(parent); action.run();
                }).bounds(x + 18 + (w - 30) / 2, y + h - 32, (w - 30) / 2, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt)
    {
        PixelSkin.frame(g, x, y, w, h);
        Font font = ImperialTypography.font(minecraft.font);
        ImperialSkin.title(g, font, title.getString(), x + 12, y + 14, w - 24, RoyalTheme.GOLD);
        int line = 0;
        for (var t : font.split(Component.literal(description), w - 24))
        {
            // Wrapped lines stop once one would start within 39 pixels of the bottom, where the
            // buttons sit; the rest of the text is not shown.
            if (y + 45 + line * 11 >= y + h - 39)
                break;
            g.text(font, t, x + 12, y + 45 + line++ * 11, RoyalTheme.INK, false);
        }
        // The superclass draws the buttons, after the frame so they sit on top of it.
        super.extractRenderState(g, mx, my, dt);
    }

    @Override
    public void onClose()
    {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen()
    {
        return false;
    }
}
