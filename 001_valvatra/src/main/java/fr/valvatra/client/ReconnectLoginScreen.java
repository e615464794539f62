/*
 * A password prompt, opened when a reconnect refresh needs the player to sign in again. It shows
 * the account name, a masked password field, a submit button, a status line and a back button.
 * Submit passes a char array to ReconnectControls.login, which calls busy and error back on the
 * game thread. pending persists across init calls, so rebuilt widgets still show a request in
 * progress.
 */
package fr.valvatra.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public final class ReconnectLoginScreen extends Screen {
    private final Screen parent;
    private final ReconnectControls.Target target;
    private SecretBox password; private Button submit; private StringWidget status;
    private boolean pending;

    public ReconnectLoginScreen(Screen parent, ReconnectControls.Target target) {
        super(Component.literal("Connexion ValvaTra"));
        this.parent = parent; this.target = target;
    }

    @Override
    protected void init() {
        // Centers a 280-pixel column and keeps its top at least 30 pixels from the screen edge.
        int x = width / 2 - 140, y = Math.max(30, height / 2 - 70);
        addRenderableWidget(new StringWidget(x, y, 280, 20, Component.literal("Compte : " + target.name()), font));
        password = addRenderableWidget(new SecretBox(font, x, y + 30, 280, 20));
        password.setMaxLength(128);
        password.setHint(Component.literal("Mot de passe ValvaTra"));
        // init runs again on resize, so the disabled state is restored from pending instead of
        // being reset.
        password.setEditable(!pending);
        submit = addRenderableWidget(Button.builder(Component.literal(pending ? "Connexion…" : "Se connecter"),
                __ -> submit()).bounds(x, y + 60, 280, 20).build());
        submit.active = !pending;
        status = addRenderableWidget(new StringWidget(x, y + 86, 280, 20, Component.empty(), font));
        addRenderableWidget(Button.builder(Component.literal("Retour"), __ -> onClose())
                .bounds(x, y + 116, 280, 20).build());
        setInitialFocus(password);
    }

    private void submit() {
        // The text is copied into an array and the box is cleared; ReconnectControls.login takes
        // ownership of the array and wipes it.
        char[] value = password.getValue().toCharArray();
        password.setValue("");
        // An empty password is rejected here, without touching the shared BUSY flag.
        if (value.length == 0) { error("Entre ton mot de passe ValvaTra."); return; }
        ReconnectControls.login(this, target, value);
    }

    void busy(boolean value) {
        pending = value;
        // The widget fields stay null until the first init, hence the checks.
        if (submit != null) { submit.active = !value; submit.setMessage(Component.literal(value ? "Connexion…" : "Se connecter")); }
        if (password != null) password.setEditable(!value);
        // Any earlier error is cleared whenever the busy state changes.
        if (status != null) status.setMessage(Component.empty());
    }
    void error(String value) { if (status != null) status.setMessage(Component.literal(value)); }
    private void clear() { if (password != null) password.setValue(""); }
    /**
     * removed runs whenever another screen replaces this one, so the field is also cleared when a
     * connection starts.
     */
    @Override public void removed() { clear(); }
    /**
     * Back returns to the disconnected screen instead of closing to the title screen.
     */
    @Override public void onClose() { clear(); minecraft.gui.setScreen(parent); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float tick) {
        super.extractRenderState(g, mouseX, mouseY, tick);
        // The title sits 96 pixels above the middle, but never less than 15 pixels from the top.
        g.centeredText(font, title, width / 2, Math.max(15, height / 2 - 96), -1);
    }

    private static final class SecretBox extends EditBox {
        SecretBox(Font font, int x, int y, int w, int h) {
            super(font, x, y, w, h, Component.literal("Mot de passe"));
            // Each typed character is drawn as one bullet, so the displayed length matches the
            // input but the text is never drawn.
            addFormatter((s, first) -> FormattedCharSequence.forward("•".repeat(s.length()), Style.EMPTY));
        }
        /**
         * Narration speaks only a fixed label, never the field's contents.
         */
        @Override protected MutableComponent createNarrationMessage() {
            return Component.literal("Mot de passe ValvaTra");
        }
        @Override public void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, Component.literal("Mot de passe ValvaTra"));
        }
    }
}
