/*
 * Edits a four-line direction sign. The server sends JSON with a token, a placed flag and encoded
 * lines, receive opens this screen, and the player sets up to 13 characters and one of five arrow
 * choices per line. Saving or removing sends a valvatra panneaux command carrying the token and
 * disables the action buttons until feedback re-enables them or a directionSaved message closes
 * the screen. Typed text survives re-layout because init reads the old edit boxes before replacing
 * them.
 */
package fr.valvatra.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.valvatra.protocol.DirectionLabels;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

public final class DirectionSignScreen extends Screen {
    private Font font = ImperialTypography.font(super.font);
    private final String token;
    private final boolean placed;
    private final List<DirectionLabels.Row> initial;
    private final EditBox[] labels = new EditBox[4];
    private final int[] arrows = new int[4];
    private String feedback = "";
    private int x, y, w, h;
    private Button save, remove;

    public DirectionSignScreen(String json) {
        super(Component.literal("Panneau directionnel"));
        JsonObject data = JsonParser.parseString(json).getAsJsonObject();
        this.token = data.get("token").getAsString();
        this.placed = data.get("placed").getAsBoolean();
        this.initial = DirectionLabels.decode(data.get("lines").getAsString());
        // Requires decode to yield at least four rows. Arrows live outside the widgets, so they
        // survive each init.
        for (int i = 0; i < 4; i++) this.arrows[i] = initial.get(i).arrow();
    }

    /**
     * Returns whether the mode was handled, and false for any other mode. directionSaved closes
     * the screen only if a sign screen is the one open.
     */
    public static boolean receive(String json) {
        JsonObject d = JsonParser.parseString(json).getAsJsonObject();
        String mode = d.get("mode").getAsString();
        Minecraft mc = Minecraft.getInstance();
        if (mode.equals("directionSign")) {
            mc.gui.setScreen(new DirectionSignScreen(json));
            return true;
        }
        if (mode.equals("directionSaved")) {
            if (mc.gui.screen() instanceof DirectionSignScreen) mc.gui.setScreen(null);
            return true;
        }
        return false;
    }

    /**
     * Shows a server or validation message and re-enables the buttons that send disabled.
     */
    public void feedback(String message) {
        feedback = message;
        if (save != null) save.active = true;
        if (remove != null) remove.active = true;
    }

    @Override
    protected void init() {
        font = ImperialTypography.font(minecraft.font);
        String[] saved = new String[4];
        // On the first init labels are null, so the server's text is used. On resize the currently
        // typed values are kept.
        for (int i = 0; i < 4; i++) saved[i] = labels[i] == null ? initial.get(i).text() : labels[i].getValue();
        w = Math.min(400, width - 16);
        h = Math.min(226, height - 16);
        x = (width - w) / 2;
        y = (height - h) / 2;
        // Short screens get tighter rows: a height of 220 gives h=min(226,204)=204, which is below
        // 210, so gap is 21 and the subtitle in extractRenderState is hidden.
        int gap = h < 210 ? 21 : 26;
        for (int i = 0; i < 4; i++) {
            int index = i;
            labels[i] = new RoyalEditBox(font, x + 14, y + 37 + i * gap, w - 84, 18, Component.literal("Destination " + (i + 1)));
            labels[i].setMaxLength(13);
            labels[i].setValue(saved[i]);
            labels[i].setTextColor(0xffffffff);
            addRenderableWidget(labels[i]);
            // The constructor's Runnable is a placeholder. onPress is replaced next because the
            // Runnable form cannot reach the button whose label must change.
            Control arrow = new Control(x + w - 62, y + 37 + i * gap, 48, 18, symbol(arrows[i]), () -> {
            });
            arrow.onPress = b -> {
                // Cycles through 0..4, so after 4 (↓) comes 0, shown as —.
                arrows[index] = (arrows[index] + 1) % 5;
                b.setMessage(Component.literal(symbol(arrows[index])));
            };
            arrow.setTooltip(Tooltip.create(ImperialTypography.body("Choisir la flèche : aucune, gauche, droite, tout droit, retour")));
            addRenderableWidget(arrow);
        }
        // Save is narrower when placed to leave room for the remove button at x+119.
        save = addRenderableWidget(new Control(x + 14, y + h - 26, placed ? 100 : 130, 19, "Enregistrer", this::save));
        if (placed) remove = addRenderableWidget(new Control(x + 119, y + h - 26, 95, 19, "Récupérer", () -> send("retirer " + token)));
        addRenderableWidget(new Control(x + w - 76, y + h - 26, 62, 19, "Annuler", this::onClose));
        setInitialFocus(labels[0]);
    }

    static String symbol(int arrow) {
        return switch (arrow) {
            case 1 -> "←";
            case 2 -> "→";
            case 3 -> "↑";
            case 4 -> "↓";
            default -> "—";
        };
    }

    private void save() {
        try {
            ArrayList<DirectionLabels.Row> rows = new ArrayList<>();
            for (int i = 0; i < 4; i++) rows.add(new DirectionLabels.Row(labels[i].getValue(), arrows[i]));
            // Validation and encoding failures arrive as IllegalArgumentException. The message is
            // shown and nothing is sent.
            DirectionLabels.nonempty(rows);
            send("enregistrer " + token + " " + DirectionLabels.encode(rows));
        } catch (IllegalArgumentException e) {
            feedback(e.getMessage());
        }
    }

    private void send(String action) {
        // Without a player nothing is sent and the buttons stay active. Otherwise they remain
        // disabled until feedback or until the screen closes.
        if (minecraft.player == null) return;
        save.active = false;
        if (remove != null) remove.active = false;
        minecraft.player.connection.sendCommand("valvatra panneaux " + action);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Clears the screen instead of returning to a parent.
        minecraft.gui.setScreen(null);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        ImperialSkin.frame(g, x, y, w, h);
        ImperialSkin.title(g, font, "Panneau directionnel", x + 14, y + 10, w - 28, RoyalTheme.GOLD);
        if (h >= 210) g.text(font, "Bois sombre · écriture blanche lumineuse", x + 14, y + 25, RoyalTheme.MUTED, false);
        String hint = feedback.isEmpty() ? "13 caractères par ligne · flèches inversées au dos" : feedback;
        // Feedback replaces the hint and is drawn in a reddish colour. Long text is fitted to the
        // frame width.
        g.text(font, ImperialSkin.fit(font, hint, w - 28), x + 14, y + h - 40, feedback.isEmpty() ? RoyalTheme.MUTED : 0xffffa898, false);
        super.extractRenderState(g, mx, my, delta);
    }

    /**
     * A Button whose action sits in a mutable field, so callers can swap it after construction. It
     * is drawn with ImperialSkin.card.
     */
    private final class Control extends Button {
        OnPress onPress;

        Control(int posX, int posY, int boxWidth, int boxHeight, String label, Runnable action) {
            super(posX, posY, boxWidth, boxHeight, Component.literal(label), b -> {
            }, DEFAULT_NARRATION);
            onPress = b -> action.run();
        }

        @Override
        public void onPress(InputWithModifiers input) {
            onPress.onPress(this);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float delta) {
            ImperialSkin.card(g, getX(), getY(), getWidth(), getHeight(), active && isHoveredOrFocused(), true);
            String text = ImperialSkin.fit(DirectionSignScreen.this.font, getMessage().getString(), getWidth() - 8);
            // Centres the fitted text, assuming a text height of 9 pixels. Inactive buttons use
            // the muted colour.
            g.text(DirectionSignScreen.this.font, text, getX() + (getWidth() - DirectionSignScreen.this.font.width(text)) / 2, getY() + (getHeight() - 9) / 2, active ? RoyalTheme.INK : RoyalTheme.MUTED, false);
        }
    }
}
