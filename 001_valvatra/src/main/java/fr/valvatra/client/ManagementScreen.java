/*
 * Small form that turns a player name, plus a village name or a rank depending on the mode, into
 * one valvatra command. mode decides which widgets init adds, which labels extractRenderState
 * draws and which command submit builds, testing for "admit", "town" and "grades". On success the
 * command is sent and every screen is closed; on bad input an error line is shown instead.
 */
package fr.valvatra.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ManagementScreen extends Screen {
    /**
     * Replaced in init once minecraft is available.
     */
    private Font font = ImperialTypography.font(super.font);
    private final Screen parent;
    private final String mode;
    private EditBox player;
    private EditBox town;
    /**
     * Index into ranks; it starts at 0 and, as a field, survives widget rebuilds.
     */
    private int role;
    private final String[] ranks = {"vagabond", "voyageur", "citoyen", "noble", "bourgeois", "comte", "duc", "fondateur"};
    private String error = "";

    public ManagementScreen(Screen parent, String mode) {
        super(Component.literal("Gestion ValvaTra"));
        this.parent = parent;
        this.mode = mode;
    }

    @Override protected void init() {
        font = ImperialTypography.font(minecraft.font);
        // A 276 by 196 panel centred on screen; extractRenderState recomputes the same origin.
        int x = width / 2 - 138, y = height / 2 - 98;
        addRenderableWidget(WikiScreen.button(this, x + 222, y + 8));
        player = addRenderableWidget(new RoyalEditBox(font, x + 14, y + 50, 248, 20, Component.literal("Pseudo du joueur connecté")));
        // 16 matches the upper bound of the name pattern checked in submit.
        player.setMaxLength(16);
        if (mode.equals("town")) {
            town = addRenderableWidget(new RoyalEditBox(font, x + 14, y + 87, 248, 20, Component.literal("Nom du village")));
            town.setMaxLength(32);
        }
        if (mode.equals("grades")) {
            addRenderableWidget(Button.builder(Component.literal("Grade : " + ranks[role]), b -> {
                // Wraps from the last rank back to the first.
                role = (role + 1) % ranks.length;
                b.setMessage(Component.literal("Grade : " + ranks[role]));
            }).bounds(x + 14, y + 85, 248, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal(mode.equals("admit") ? "Accueillir cet habitant"
                : mode.equals("town") ? "Créer le village ici" : "Appliquer le grade"), b -> submit())
                .bounds(x + 14, y + 126, 248, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Retour"), b -> onClose()).bounds(x + 14, y + 159, 248, 20).build());
    }

    private void submit() {
        String name = player.getValue().strip();
        // Names must be 3 to 16 letters, digits or underscores; otherwise the error is shown and
        // nothing is sent.
        if (!name.matches("[A-Za-z0-9_]{3,16}")) { error = "Pseudo invalide"; return; }
        if (minecraft.player == null) return;
        String command = mode.equals("grades") ? "valvatra grade definir " + name + " " + ranks[role]
                : mode.equals("admit") ? "valvatra ville accepter " + name
                : "valvatra ville creer " + name + " 32 " + town.getValue().strip();
        // A blank village name is refused before anything is sent.
        if (mode.equals("town") && town.getValue().isBlank()) { error = "Indique un nom de village"; return; }
        minecraft.player.connection.sendCommand(command);
        // Success closes every screen rather than returning to the parent.
        minecraft.gui.setScreen(null);
    }

    /**
     * Lets other code show a message in the error line.
     */
    public void feedback(String text) { error = text; }
    @Override public void onClose() { minecraft.gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        int x = width / 2 - 138, y = height / 2 - 98;
        PixelSkin.frame(g, x, y, 276, 196); ImperialSkin.crest(g, x + 138 - 5, y - 8, 16);
        ImperialSkin.title(g, font, mode.equals("admit") ? "Mairie / Citoyenneté"
                : mode.equals("town") ? "Créer un village" : "Gérer les grades", x + 13, y + 12, 250, RoyalTheme.GOLD);
        g.text(font, mode.equals("town") ? "Pseudo du maire connecté" : "Pseudo du joueur connecté", x + 14, y + 36, RoyalTheme.INK, false);
        if (mode.equals("town")) g.text(font, "Nom (zone : 65 × 65 blocs)", x + 14, y + 74, RoyalTheme.INK, false);
        // The error line is drawn between the fields and the submit button.
        if (!error.isEmpty()) g.text(font, error, x + 14, y + 113, RoyalTheme.ERROR, false);
        super.extractRenderState(g, mx, my, dt);
    }
}
