/*
 * Shows one button per menu background theme inside a framed panel centred on the screen, plus a
 * back button to the screen that opened it. Pressing a theme saves it through MenuThemePreferences
 * at once and rebuilds the widgets, so init runs again and the check mark moves to the new choice.
 * init sets the panel rectangle that the render method later frames and titles, so it must run
 * before anything is drawn.
 */
package fr.valvatra.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Choix du fond des menus, enregistré pour le personnage ; revient à l'écran demandeur. */
public final class MenuThemeScreen extends Screen
{
    private final Screen parent;
    /**
     * Panel rectangle computed by init and read when drawing.
     */
    private int x, y, w, h;

    public MenuThemeScreen(Screen parent)
    {
        super(Component.literal("Fond des menus"));
        this.parent = parent;
    }

    @Override
    protected void init()
    {
        MenuThemePreferences.Theme[] themes = MenuThemePreferences.Theme.values();
        // Both sides keep 12 px clear of the screen edges; with the five themes the wanted height
        // is 74 + 5 × 24 = 194 px.
        w = Math.min(260, width - 24);
        h = Math.min(74 + themes.length * 24, height - 24);
        x = (width - w) / 2;
        y = (height - h) / 2;
        for (int i = 0; i < themes.length; i++)
        {
            MenuThemePreferences.Theme theme = themes[i];
            // The saved theme carries a check mark; a choice is saved at once and the list rebuilt.
            String label = theme.label + (MenuThemePreferences.selected() == theme ? " \u2713" : "");
            addRenderableWidget(Button.builder(Component.literal(label), b -> {
                MenuThemePreferences.select(theme);
                rebuildWidgets();
            }).bounds(x + 12, y + 40 + i * 24, w - 24, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal("Retour"),
                b -> onClose()).bounds(x + 12, y + h - 30, w - 24, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt)
    {
        PixelSkin.frame(g, x, y, w, h);
        Font font = ImperialTypography.font(minecraft.font);
        ImperialSkin.title(g, font, title.getString(), x + 12, y + 14, w - 24, RoyalTheme.GOLD);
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
