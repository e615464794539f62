/*
 * Shows a paged tutorial panel built from a JSON payload. receive opens it for a kingdomTutorial
 * payload, sets an error line for error and closes it for close. init works out the panel
 * geometry, the text capacity and the button layout from the window size, and extractRenderState
 * draws the header, an atlas illustration, the current page of wrapped text and any feedback from
 * those same fields. page and actionPage outlive rebuildWidgets: the navigation buttons and the
 * mouse wheel change them and rebuild, and init clamps them again. Action buttons send only
 * commands that pass checkedCommand.
 */
package fr.valvatra.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class KingdomTutorialScreen extends Screen {
    /**
     * Texture holding a 2 by 2 grid of illustrations; extractRenderState picks one quarter by the
     * illustration index.
     */
    static final Identifier ATLAS = Identifier.parse("valvatra:textures/gui/tutorial/guide_panels.png");
    private final JsonObject data;
    private final Screen parent;
    private int x;
    private int y;
    private int w;
    private int h;
    /**
     * Zero-based page indices kept across rebuildWidgets and clamped in init; page selects text
     * lines, actionPage selects groups of three actions in paged mode.
     */
    private int page;
    private int actionPage;
    /**
     * Layout values computed by init and reused by extractRenderState and mouseScrolled; capacity
     * is the number of 12-pixel text lines shown per page.
     */
    private int textX;
    private int textY;
    private int textWidth;
    private int capacity;
    private int navY;
    private int imageSize;
    private boolean pagedActions;
    /**
     * Error text from an error payload; when non-blank it is drawn in place of the first visible
     * text line.
     */
    private String feedback = "";

    KingdomTutorialScreen(Screen parent, JsonObject data) {
        super(Component.literal("Guide du Royaume"));
        // When a new payload replaces an open tutorial screen, the old screen's parent is reused,
        // so closing returns to the screen that was open before any tutorial screen instead of
        // stepping back through stacked ones.
        this.parent = parent instanceof KingdomTutorialScreen old ? old.parent : parent;
        this.data = data;
    }

    /** Passes the payload to the voice handler, this screen, then the exchange screen, stopping at the first that accepts it. */
    public static boolean receiveOrExchange(String json) {
        // A kingdomTutorial payload still reaches receive, because the voice handler returns false
        // for that mode after it has possibly stopped playback.
        return KingdomTutorialVoice.receive(json) || receive(json) || ExchangeScreen.receive(json);
    }

    /** Handles the error, close and kingdomTutorial payloads for this screen. */
    public static boolean receive(String json) {
        JsonObject data = JsonParser.parseString(json).getAsJsonObject();
        // A missing mode gives an empty string, which matches no branch, so the method returns
        // false.
        String mode = data.has("mode") ? data.get("mode").getAsString() : "";
        Minecraft mc = Minecraft.getInstance();
        // Error and close act only while a tutorial screen is showing; otherwise they fall through
        // to the mode check, return false and let the exchange screen try.
        if (mode.equals("error") && mc.gui.screen() instanceof KingdomTutorialScreen screen) {
            screen.feedback = data.has("message") ? data.get("message").getAsString() : "Action indisponible";
            return true;
        }
        if (mode.equals("close") && mc.gui.screen() instanceof KingdomTutorialScreen) {
            mc.gui.setScreen(null);
            return true;
        }
        if (!mode.equals("kingdomTutorial")) return false;
        mc.gui.setScreen(new KingdomTutorialScreen(mc.gui.screen(), data));
        return true;
    }

    /** Returns the prefixed command if it is one of the allowed tutorial commands, otherwise null. */
    static String checkedCommand(String raw) {
        // Accepts input with or without the leading "valvatra " and always returns it with that
        // prefix, e.g. "tutoriel valider 3" becomes "valvatra tutoriel valider 3".
        String command = raw.strip();
        if (command.startsWith("valvatra ")) command = command.substring("valvatra ".length());
        // The length limit and the control-character test apply after the prefix has been removed,
        // so 160 counts only the unprefixed command.
        if (command.length() > 160 || command.chars().anyMatch(Character::isISOControl)) return null;
        // The first pattern allows a bare "tutoriel", or one word of lowercase letters and
        // hyphens, optionally followed by a 36-character token of hex digits and hyphens (the
        // length of a UUID string). So "tutoriel ignorer" passes and "tutoriel Ignorer" fails.
        // "tutoriel valider 8" fails both patterns.
        boolean allowed = command.matches("tutoriel(?: [a-z-]+(?: [a-fA-F0-9-]{36})?)?")
                || command.matches("tutoriel valider [1-7]")
                || Set.of("guider hotel", "totem hebdo", "espace personnage").contains(command);
        return allowed ? "valvatra " + command : null;
    }

    /** Returns the primitive value stored at the key, or the fallback. */
    private String text(String key, String fallback) {
        // JSON null, objects and arrays are not primitives, so they also yield the fallback.
        return data.has(key) && data.get(key).isJsonPrimitive() ? data.get(key).getAsString() : fallback;
    }

    /** Reads up to 16 actions that have both a label and a command. */
    private List<JsonObject> actions() {
        ArrayList<JsonObject> result = new ArrayList<>();
        if (!data.has("actions") || !data.get("actions").isJsonArray()) return result;
        for (JsonElement row : data.getAsJsonArray("actions")) {
            // The size is checked before adding, so at most 16 actions are kept and later rows are
            // ignored.
            if (result.size() == 16) return result;
            if (!row.isJsonObject()) continue;
            JsonObject action = row.getAsJsonObject();
            // Rows missing either field are skipped without counting toward the limit of 16.
            if (action.has("label") && action.get("label").isJsonPrimitive()
                    && action.has("command") && action.get("command").isJsonPrimitive()) {
                result.add(action);
            }
        }
        return result;
    }

    /** Recognises the dismissal action, which stays visible in paged mode. */
    private boolean ignoredAction(JsonObject action) {
        // checkedCommand adds the prefix, so both "tutoriel ignorer" and "valvatra tutoriel
        // ignorer" match; a rejected command returns null and never matches.
        return "valvatra tutoriel ignorer".equals(checkedCommand(action.get("command").getAsString()));
    }

    /** Wraps the objective, body and hint into lines that fit the text width. */
    private List<String> lines() {
        ArrayList<String> result = new ArrayList<>();
        ArrayList<String> paragraphs = new ArrayList<>();
        String objective = text("objective", "");
        if (!objective.isBlank()) paragraphs.add("Objectif : " + objective);
        if (data.has("body") && data.get("body").isJsonArray()) {
            for (JsonElement paragraph : data.getAsJsonArray("body")) {
                // The cap of 20 includes the objective line, so a set objective leaves room for at
                // most 19 body paragraphs; the hint is added after the cap.
                if (paragraphs.size() >= 20) break;
                if (paragraph.isJsonPrimitive()) paragraphs.add(paragraph.getAsString());
            }
        }
        String hint = text("hint", "");
        if (!hint.isBlank()) paragraphs.add(hint);
        Font font = ImperialTypography.font(minecraft.font);
        for (String paragraph : paragraphs) {
            if (paragraph.length() > 4096) paragraph = paragraph.substring(0, 4096);
            String line = "";
            for (String word : paragraph.split("\\s+")) {
                String next = line.isBlank() ? word : line + " " + word;
                // A word moves to a new line only when the current line already has text, so one
                // word wider than textWidth stays whole on its own line and is shortened only when
                // drawn.
                if (font.width(next) > textWidth && !line.isBlank()) {
                    result.add(line); line = word;
                } else line = next;
            }
            if (!line.isBlank()) result.add(line);
            // The blank line that separates paragraphs also takes up a slot when pages are
            // counted.
            result.add("");
        }
        // result is empty only when there are no paragraphs at all, since every paragraph adds at
        // least a blank line.
        if (result.isEmpty()) result.add("Parle au Guide PNJ pour commencer.");
        return result;
    }

    /** Button drawn with the pixel skin. */
    private final class ActionButton extends Button {
        ActionButton(String label, int xx, int yy, int width, Runnable action) {
            super(xx, yy, width, 20, Component.literal(label), b -> action.run(), Button.DEFAULT_NARRATION);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mx, int my, float delta) {
            PixelSkin.button(graphics, getX(), getY(), getWidth(), getHeight(), active, isHoveredOrFocused(), false, false);
            Font font = ImperialTypography.font(minecraft.font);
            // The label is fitted to the button width minus 8 and centred horizontally.
            String label = ImperialSkin.fit(font, getMessage().getString(), getWidth() - 8);
            graphics.text(font, label, getX() + (getWidth() - font.width(label)) / 2, getY() + 6,
                    active ? RoyalTheme.INK : RoyalTheme.DISABLED, false);
        }
    }

    private Button button(String label, int xx, int yy, int width, Runnable action) {
        return addRenderableWidget(new ActionButton(label, xx, yy, width, action));
    }

    @Override
    protected void init() {
        // The panel is at most 730 by 420, with an 8-pixel margin on each side, and is centred; a
        // 600 by 300 window gives w 584, h 284, x 8, y 8.
        w = Math.min(730, this.width - 16);
        h = Math.min(420, this.height - 16);
        x = (this.width - w) / 2;
        y = (this.height - h) / 2;
        boolean compact = h < 260;
        // Actions are paged only when the panel is shorter than 210 and there are more than four
        // actions.
        List<JsonObject> complete = actions(); pagedActions = h < 210 && complete.size() > 4;
        List<JsonObject> actions = complete; int actionPages = 1;
        if (pagedActions) {
            List<JsonObject> remaining = complete.stream().filter(a -> !ignoredAction(a)).toList();
            // (n + 2) / 3 is n / 3 rounded up, so 7 non-dismiss actions give 3 pages; actionPage
            // is clamped in case the action count dropped since the last build.
            actionPages = Math.max(1, (remaining.size() + 2) / 3); actionPage = Math.clamp(actionPage, 0, actionPages - 1);
            // Each page shows a slice of three actions, and the dismissal action is appended after
            // it, so a page shows up to four buttons.
            actions = new ArrayList<>(remaining.subList(actionPage * 3, Math.min(remaining.size(), actionPage * 3 + 3)));
            complete.stream().filter(this::ignoredAction).findFirst().ifPresent(actions::add);
        }
        int columns = this.w >= 520 ? 3 : 2;
        // Rows are the action count divided by the columns, rounded up; with 5 actions in 3
        // columns there are 2 rows, so actionY = y + h - 78, above the close button.
        int rows = (actions.size() + columns - 1) / columns;
        int actionY = this.y + this.h - 30 - rows * 24;
        this.navY = actionY - 26;
        // The large illustration appears only on panels at least 500 by 300. Its size is the space
        // between the top area and the navigation row, clamped to 72..156. Zero selects a 32-pixel
        // corner icon.
        this.imageSize = this.w >= 500 && this.h >= 300 ? Math.min(156, Math.max(72, this.navY - this.y - 76)) : 0;
        this.textX = this.x + 14 + (this.imageSize > 0 ? this.imageSize + 16 : 0);
        this.textY = this.y + (compact ? 42 : 74);
        this.textWidth = Math.max(40, this.x + this.w - 14 - this.textX);
        capacity = Math.max(1, (this.navY - this.textY - 4) / 12);
        // Below a height of 230, the text is a single line placed on the navigation row between
        // the arrow buttons.
        if (this.h < 230) {
            this.textX = this.x + 50;
            this.textY = this.navY + 5;
            this.textWidth = this.w - 100;
            capacity = 1;
        }
        // page is clamped because a resize can reduce the page count.
        List<String> all = lines(); int pages = Math.max(1, (all.size() + capacity - 1) / capacity); page = Math.clamp(page, 0, pages - 1);
        // In paged mode the arrows move through actions, so the text can only be paged with the
        // mouse wheel, as the tooltip says.
        Button previous = button(this.h < 230 ? "<" : "Précédent", this.x + 12, this.navY, this.h < 230 ? 32 : 90,
                () -> { if (pagedActions) actionPage--; else page--; rebuildWidgets(); });
        previous.active = pagedActions ? actionPage > 0 : page > 0;
        Button next = button(this.h < 230 ? ">" : "Lire la suite", this.x + this.w - (this.h < 230 ? 44 : 112), this.navY, this.h < 230 ? 32 : 100,
                () -> { if (pagedActions) actionPage++; else page++; rebuildWidgets(); });
        next.active = pagedActions ? actionPage + 1 < actionPages : page + 1 < pages;
        if (pagedActions) {
            Tooltip tip = Tooltip.create(Component.literal("Toutes les actions sont accessibles avec ces flèches ; Ignorer reste visible.\nFais défiler le texte avec la molette."));
            previous.setTooltip(tip); next.setTooltip(tip);
        }
        // Cell width splits w - 24 among the columns, leaving 6-pixel gaps between them.
        int cell = (this.w - 24 - (columns - 1) * 6) / columns;
        for (int i = 0; i < actions.size(); i++) {
            JsonObject action = actions.get(i); String command = checkedCommand(action.get("command").getAsString());
            // The command is checked once at build time; if it is null the button is inactive and
            // its action does nothing.
            Button control = button(action.get("label").getAsString(), this.x + 12 + (i % columns) * (cell + 6), actionY + (i / columns) * 24, cell, () -> {
                if (command != null && minecraft.player != null) minecraft.player.connection.sendCommand(command);
            });
            // A missing "enabled" field counts as enabled.
            control.active = command != null && (!action.has("enabled") || action.get("enabled").getAsBoolean());
            if (command != null && command.equals("valvatra tutoriel ignorer")) {
                control.setTooltip(Tooltip.create(Component.literal("Le Guide PNJ ne reviendra plus automatiquement. Un Fondateur pourra le réactiver.")));
            }
        }
        button("Fermer", this.x + 12, this.y + this.h - 30, this.w - 24, this::onClose);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float delta) {
        PixelSkin.frame(graphics, this.x, this.y, this.w, this.h);
        Font font = ImperialTypography.font(minecraft.font);
        boolean compact = this.h < 260;
        int headingY = this.y + (compact ? 10 : 14);
        // Without the large illustration, 70 pixels are reserved for the corner icon.
        int titleWidth = this.w - (this.imageSize == 0 ? 70 : 28);
        ImperialSkin.title(graphics, font, text("title", "Guide du Royaume"), this.x + 14, headingY, titleWidth, RoyalTheme.GOLD);
        String chapter = text("chapter", "Découvrir ValvaTra");
        int step = data.has("step") ? Math.max(0, data.get("step").getAsInt()) : 0;
        int steps = data.has("steps") ? Math.max(1, data.get("steps").getAsInt()) : 1;
        // The step is shown one-based; step 2 of 7 displays "3 / 7 · chapter".
        graphics.text(font, ImperialSkin.fit(font, step + 1 + " / " + steps + " · " + chapter, this.w - 28), this.x + 14, this.y + (compact ? 27 : 47), RoyalTheme.MUTED, false);

        int illustration = data.has("illustration") ? Math.clamp(data.get("illustration").getAsInt(), 0, 3) : 0;
        int size = imageSize > 0 ? imageSize : 32;
        int ix = imageSize > 0 ? this.x + 14 : this.x + this.w - 46;
        int iy = imageSize > 0 ? this.y + 72 : this.y + 9;
        // The column is the index mod 2 and the row is the index / 2, each half the texture; index
        // 3 gives u 0.5, v 0.5, the bottom-right quarter.
        float u = (illustration % 2) / 2.0F;
        float v = (illustration / 2) / 2.0F;
        graphics.blit(ATLAS, ix, iy, ix + size, iy + size, u, u + 0.5F, v, v + 0.5F);

        // Lines are wrapped again on every frame, using the textWidth computed by init.
        List<String> all = lines();
        int start = page * capacity;
        for (int i = 0; i < capacity && start + i < all.size(); i++) {
            if (i == 0 && !feedback.isBlank()) continue; // if visible, it replaces the first body line
            graphics.text(font, ImperialSkin.fit(font, all.get(start + i), textWidth), textX, textY + i * 12, RoyalTheme.INK, false);
        }
        String pages = (page + 1) + " / " + Math.max(1, (all.size() + capacity - 1) / capacity);
        // The page counter is hidden in the short layout, where the text sits on the navigation
        // row.
        if (this.h >= 230) graphics.text(font, pages, this.x + (this.w - font.width(pages)) / 2, this.navY + 5, RoyalTheme.MUTED, false);
        if (!feedback.isBlank()) graphics.text(font, ImperialSkin.fit(font, feedback, textWidth), textX, textY, RoyalTheme.ERROR, false);
        super.extractRenderState(graphics, mx, my, delta);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) {
        if (vertical != 0) {
            int pages = Math.max(1, (lines().size() + capacity - 1) / capacity);
            // signum turns any scroll amount into one page; scrolling up (positive) goes back a
            // page, and the widgets are rebuilt so the arrows' active states follow.
            page = Math.clamp(page - (int) Math.signum(vertical), 0, pages - 1);
            rebuildWidgets(); return true;
        }
        return super.mouseScrolled(mx, my, horizontal, vertical);
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void onClose() { minecraft.gui.setScreen(parent); }
}
