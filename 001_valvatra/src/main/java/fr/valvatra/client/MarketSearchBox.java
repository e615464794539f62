/*
 * Edit box for market searches by name. While focused, Enter runs the action set by onSubmit
 * instead of reaching the box, and an empty unfocused box shows placeholder text. suffix turns a
 * query into an appendable token.
 */
package fr.valvatra.client;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** Search field that runs the submit action when Enter is pressed. */
public final class MarketSearchBox extends RoyalEditBox {
    private final Font searchFont;

    /**
     * The default no-op means Enter does nothing until onSubmit is called.
     */
    private Runnable submit = () -> {};

    public void onSubmit(Runnable action) { submit = action; }

    @Override
    public boolean keyPressed(KeyEvent key) {
        // 257 and 335 are the GLFW key codes for Enter and keypad Enter.
        if (isFocused() && (key.key() == 257 || key.key() == 335)) {
            submit.run();
            return true;
        }
        return super.keyPressed(key);
    }

    public MarketSearchBox(Font f, int x, int y, int w, String value) {
        super(f, x, y, w, 20, Component.literal("Rechercher par nom"));
        this.searchFont = f; setMaxLength(48); setValue(value);
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        super.extractWidgetRenderState(g, mx, my, dt);
        // The placeholder is drawn only when the box is empty and unfocused, so it never covers
        // typed text.
        if (getValue().isEmpty() && !isFocused())
            g.text(searchFont, "Rechercher par nom…", getX(), getY(), 0xFF827869, false);
    }

    /**
     * A blank query gives an empty string; otherwise a space plus URL-safe, unpadded Base64 of the
     * UTF-8 bytes, so "pain" becomes " cGFpbg", a token with no spaces.
     */
    public static String suffix(String value) {
        value = value.strip();
        return value.isEmpty() ? ""
                : " " + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }
}
