/*
 * Client market screen built from one server JSON payload, with every action sent as a "valvatra
 * totem …" command whose reply comes back through receive. An "exchange" reply replaces the screen
 * with a new instance, which keeps the previous scroll and decoration view when the tab and query
 * match. init rebuilds all widgets from the payload, including tabs, search, footer, one button
 * per grid slot and the action panel; extractRenderState draws item icons and details over those
 * slot buttons. Scrolling and every selection change call rebuildWidgets, so button positions
 * always follow scroll. awaitingQuote is set when an estimate is sent and cleared by the quote or
 * error reply; quote replies arriving without it are ignored.
 */
package fr.valvatra.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Écran de l'hôtel des ventes. */
public final class ExchangeScreen extends Screen {
    /**
     * Server payload read on every access and never modified here, so all derived values (rows,
     * pages, tab) come from it.
     */
    private final JsonObject data;
    /**
     * Screen shown underneath the market, inherited across replacement screens so closing returns
     * past all of them.
     */
    private final Screen parent;
    /**
     * Panel bounds set in init; selected indexes rows(), scroll is the pixel offset of the left
     * pane, decorationPage counts pages of 18 decorations.
     */
    private int x, y, w, h, selected, scroll, decorationPage;
    /**
     * Index into decorations(), or -1 when the detail panel shows a stock row instead.
     */
    private int decoration = -1;
    private EditBox quantity;
    private String query = "", error = "";
    /**
     * True between sending an estimate and receiving its quote or an error; blocks repeated sends.
     */
    private boolean awaitingQuote;
    private Button estimateButton;

    /** Reçoit les réponses du serveur pour l'hôtel des ventes. */
    public static boolean receive(String json) {
        // Any payload without a "mode" member makes the next line throw; the other members are
        // read only in the branch that needs them.
        JsonObject d = JsonParser.parseString(json).getAsJsonObject();
        Minecraft mc = Minecraft.getInstance();
        String mode = d.get("mode").getAsString();
        // An error that arrives while another screen is open matches no branch and ends in a false
        // return.
        if (mode.equals("error") && mc.gui.screen() instanceof ExchangeScreen e) {
            e.error = d.get("message").getAsString();
            e.awaitingQuote = false;
            // Re-enables the estimate button that was disabled when the quote was requested, so
            // the player can retry.
            if (e.estimateButton != null) AstralMarketStock.setActive(e.estimateButton, true);
            return true;
        }
        // Passing the current screen lets the constructor inherit its parent and, for the same tab
        // and query, its view state.
        if (mode.equals("exchange")) { mc.gui.setScreen(new ExchangeScreen(mc.gui.screen(), d)); return true; }
        if (mode.equals("exchange_furniture_quote")) {
            // A quote that arrives with no estimate pending, or while another screen is open, is
            // dropped but still reported as handled.
            if (mc.gui.screen() instanceof ExchangeScreen e && e.awaitingQuote) {
                e.awaitingQuote = false;
                // The confirm callback reopens this screen before sending the token, so the
                // server's next exchange reply replaces it with view state carried over.
                mc.gui.setScreen(new RoyalConfirmScreen(e, "Acheter cette décoration ?", d.get("name").getAsString()
                        + " · " + d.get("price").getAsString() + " pièces",
                        () -> { mc.gui.setScreen(e); e.send("meubles-confirmer " + d.get("token").getAsString()); }));
            }
            return true;
        }
        if (mode.equals("exchange_quote")) {
            if (mc.gui.screen() instanceof ExchangeScreen e && e.awaitingQuote) {
                e.awaitingQuote = false;
                // Prices arrive in cents; for example, a price of 12345 is shown as "123,45
                // pièces".
                String detail = d.get("quantity").getAsString() + " × " + e.displayName(d) + " · qualité "
                        + d.get("quality").getAsString() + " · état " + d.get("condition").getAsString() + " %\nTotal : "
                        + money(d.get("price").getAsLong()) + " pièces";
                // The playerMarket flag picks commerce-confirmer for player lots and
                // marche-confirmer for capital trades; it is read with a default of false when
                // absent.
                mc.gui.setScreen(new RoyalConfirmScreen(e, d.get("buy").getAsBoolean() ? "Acheter ce lot ?" : "Vendre ce lot à la capitale ?",
                        detail, () -> { mc.gui.setScreen(e); e.send((d.has("playerMarket") && d.get("playerMarket").getAsBoolean()
                                ? "commerce-confirmer " : "marche-confirmer ") + d.get("token").getAsString()); }));
            }
            return true;
        }
        // Unknown modes are left to the caller.
        return false;
    }

    public ExchangeScreen(Screen old, JsonObject d) {
        super(Component.literal("Hôtel des ventes"));
        // The search text comes from the payload, so the field shows what the server actually
        // filtered on.
        data = d; query = d.has("query") ? d.get("query").getAsString() : "";
        // Replacing a market screen takes over its parent, so a chain of refreshes never returns
        // to an older market screen on close.
        parent = old instanceof ExchangeScreen e ? e.parent : old;
        // Scroll and decoration page are kept only when the tab (buy/player flags) and query are
        // unchanged, e.g. after paging or confirming a purchase.
        if (old instanceof ExchangeScreen e && e.buy() == buy() && e.players() == players() && e.query.equals(query)) {
            scroll = e.scroll; decorationPage = e.decorationPage;
            // The decoration is matched by id because the new list may differ; if the id is gone
            // the selection stays at -1, and duplicates resolve to the last match.
            if (e.decoration >= 0 && e.decoration < e.decorations().size()) {
                String id = e.decorations().get(e.decoration).getAsJsonObject().get("id").getAsString();
                for (int i = 0; i < decorations().size(); i++) if (decorations().get(i).getAsJsonObject().get("id").getAsString().equals(id)) decoration = i;
            }
        }
    }

    private boolean players() { return data.has("playerMarket") && data.get("playerMarket").getAsBoolean(); }
    private boolean buy() { return data.get("buy").getAsBoolean(); }
    private int page() { return data.get("page").getAsInt(); }
    private JsonArray rows() { return data.getAsJsonArray("items"); }
    private JsonArray decorations() { return data.has("decorations") ? data.getAsJsonArray("decorations") : new JsonArray(); }
    /**
     * Divides cents by 100 with French formatting; for example, 150 becomes "1,50".
     */
    private static String money(long cents) { return String.format(Locale.FRANCE, "%.2f", cents / 100.0); }

    /**
     * Silently does nothing when no player exists, so no reply and no screen change follow.
     */
    private void send(String s) { if (minecraft.player != null) minecraft.player.connection.sendCommand("valvatra totem " + s); }

    private void refresh(int page) {
        // The player-market command has no buy/sell word; the capital command does, e.g. "marche
        // acheter 2" followed by the search suffix.
        String command = (players() ? "commerces " : "marche " + (buy() ? "acheter " : "vendre "));
        send(command + page + MarketSearchBox.suffix(query));
    }

    private Button button(String t, int xx, int yy, int ww, Runnable action) {
        // The label is shortened to fit the width minus 10 pixels of padding, while the tooltip
        // keeps the full text; the final button is what AstralMarketStock.button returns for it.
        Button b = addRenderableWidget(Button.builder(ImperialTypography.body(ImperialSkin.fit(
                ImperialTypography.font(minecraft.font), t, ww - 10)), v -> action.run()).bounds(xx, yy, ww, 20).build());
        b.setTooltip(Tooltip.create(ImperialTypography.body(t)));
        return AstralMarketStock.button(b, t, data, selected, decoration);
    }

    /**
     * The left pane spans from 91 pixels below the panel top to 43 above its bottom; all grid and
     * scroll maths use these bounds.
     */
    private int top() { return y + 91; }
    private int bottom() { return y + h - 43; }
    /**
     * Buy tabs need ceil(n/9) rows with at least one, e.g. 10 items give (10+8)/9 = 2; the sell
     * tab always shows 4 rows for the 36 inventory slots.
     */
    private int stockRows() { return buy() ? Math.max(1, (rows().size() + 8) / 9) : 4; }
    /**
     * Pane offset of the decoration header: 12 header + 21 per stock row + 6 gap + 25 for a stock
     * pager; 2 rows with pages give 12+42+6+25 = 85.
     */
    private int decorationTop() { return 12 + stockRows() * 21 + 6 + (data.get("pages").getAsInt() > 1 ? 25 : 0); }
    /**
     * Rows used by the current decoration page; with 25 decorations on page 1, min(18, 7) = 7
     * gives (7+8)/9 = 1 row.
     */
    private int decorationRows() { return Math.max(1, (Math.min(18, decorations().size() - decorationPage * 18) + 8) / 9); }
    /**
     * Ceiling of count/18 with a floor of 1, so an empty list still counts as one page.
     */
    private int decorationPages() { return Math.max(1, (decorations().size() + 17) / 18); }
    /**
     * Total scrollable height; the sell tab's fixed 96 equals 12 + 4 × 21.
     */
    private int contentHeight() {
        if (players()) return 12 + stockRows() * 21 + (data.get("pages").getAsInt() > 1 ? 25 : 0);
        return buy() ? decorationTop() + 12 + decorationRows() * 21 + (decorationPages() > 1 ? 25 : 0) : 96;
    }
    private Button paneButton(String label, int xx, int yy, int ww, Runnable action) {
        Button b = button(label, xx, yy, ww, action);
        // Buttons are recreated at scrolled positions, so any whose 20 pixels are not fully inside
        // the pane is hidden rather than clipped.
        b.visible = yy >= top() && yy + 20 <= bottom();
        return b;
    }

    @Override
    protected void init() {
        // Panel capped at 650 × 380 with at least 8 pixels of margin, centred on screen.
        w = Math.min(650, width - 16); h = Math.min(380, height - 16); x = (width - w) / 2; y = (height - h) / 2;
        // Clamping happens here because pane height depends on the window size; after a resize the
        // old scroll may exceed the new maximum.
        decorationPage = Math.clamp(decorationPage, 0, decorationPages() - 1);
        scroll = Math.clamp(scroll, 0, Math.max(0, contentHeight() - (bottom() - top())));
        // Three tabs share the width with 8-pixel gaps; the tab of the current view is disabled.
        int tab = (w - 40) / 3;
        button("Vendre à la capitale", x + 12, y + 39, tab,
                () -> send("marche vendre 0" + MarketSearchBox.suffix(query))).active = buy();
        button("Stock de la capitale", x + 20 + tab, y + 39, tab,
                () -> send("marche acheter 0" + MarketSearchBox.suffix(query))).active = !buy() || players();
        button("Commerces des joueurs", x + 28 + tab * 2, y + 39, tab,
                () -> send("commerces 0" + MarketSearchBox.suffix(query))).active = !players();
        MarketSearchBox search = addRenderableWidget(new MarketSearchBox(ImperialTypography.font(minecraft.font),
                x + 12, y + 64, w - 136, query));
        // The responder keeps query in step with typing, so tab switches and refreshes carry text
        // even before it is submitted.
        search.setResponder(v -> query = v); search.onSubmit(() -> refresh(0));
        button("Rechercher", x + w - 118, y + 64, 82, () -> refresh(0));
        button("×", x + w - 32, y + 64, 20, () -> { query = ""; refresh(0); });
        int footer = (w - 48) / 4;
        button("Fermer", x + 12, y + h - 29, footer, this::onClose);
        button("Acheter mon Totem", x + 20 + footer, y + h - 29, footer, () -> send("hotel-boutique"));
        button("Mes ventes", x + 28 + footer * 2, y + h - 29, footer, () -> {
            if (minecraft.player != null) minecraft.player.connection.sendCommand("valvatra lots accueil");
        });
        button("Actualiser", x + 36 + footer * 3, y + h - 29, footer, () -> refresh(page()));
        // A new payload may hold fewer rows; with no rows this yields 0, which is only read when
        // rows exist.
        selected = Math.min(selected, Math.max(0, rows().size() - 1));
        // With no stock rows, the first decoration is selected so the action panel still offers a
        // purchase.
        if (rows().isEmpty() && decoration < 0 && !decorations().isEmpty()) decoration = 0;
        for (int i = 0; i < rows().size(); i++) {
            int index = i; JsonObject r = rows().get(i).getAsJsonObject(); int slot = displaySlot(r, i);
            Button b = paneButton("", x + 12 + (slot % 9) * 21, top() + 12 + (slot / 9) * 21 - scroll, 20, () -> {
                // Clicking a stock slot clears the decoration selection and rebuilds so the action
                // panel switches to that row.
                selected = index; decoration = -1; error = ""; rebuildWidgets();
            });
            b.setTooltip(Tooltip.create(ImperialTypography.body(displayName(r) + " · " + money(r.get("unit").getAsLong()) + " pièces/unité")));
        }
        if (buy()) {
            // Stock pages are fetched from the server, unlike decoration pages, which are split
            // locally 18 at a time.
            if (data.get("pages").getAsInt() > 1) {
                int yy = top() + 12 + stockRows() * 21 + 2 - scroll;
                paneButton("‹", x + 12, yy, 26, () -> refresh(page() - 1)).active = page() > 0;
                paneButton("›", x + 44, yy, 26, () -> refresh(page() + 1)).active = page() + 1 < data.get("pages").getAsInt();
            }
            for (int i = decorationPage * 18; i < Math.min(decorations().size(), decorationPage * 18 + 18); i++) {
                int n = i, slot = i - decorationPage * 18; JsonObject r = decorations().get(i).getAsJsonObject();
                Button b = paneButton("", x + 12 + (slot % 9) * 21, top() + decorationTop() + 12 + (slot / 9) * 21 - scroll, 20, () -> {
                    decoration = n; error = ""; rebuildWidgets();
                });
                b.setTooltip(Tooltip.create(ImperialTypography.body(r.get("name").getAsString() + " · " + r.get("price").getAsString() + " pièces")));
            }
        }
        if (buy() && decorationPages() > 1) {
            int yy = top() + decorationTop() + 12 + decorationRows() * 21 + 2 - scroll;
            // Changing decoration page also selects its first decoration so the panel never points
            // at a hidden entry.
            paneButton("‹", x + 12, yy, 26, () -> { decorationPage--; decoration = decorationPage * 18; rebuildWidgets(); }).active = decorationPage > 0;
            paneButton("›", x + 44, yy, 26, () -> { decorationPage++; decoration = decorationPage * 18; rebuildWidgets(); }).active = decorationPage + 1 < decorationPages();
        }
        // The detail panel starts 214 pixels into the panel, right of the divider drawn at 205.
        int left = x + 214, bw = w - 226;
        // Action priority: a selected decoration, then a player lot, then the capital quantity
        // form.
        if (decoration >= 0 && decoration < decorations().size()) {
            JsonObject r = decorations().get(decoration).getAsJsonObject();
            estimateButton = button("Acheter cette décoration", left, y + h - 61, bw, () -> {
                // The guard and the disabled button prevent a second estimate before the reply
                // arrives.
                if (awaitingQuote) return; awaitingQuote = true; estimateButton.active = false;
                send("meubles-estimer " + r.get("id").getAsString());
            });
        } else if (players() && !rows().isEmpty()) {
            JsonObject r = rows().get(selected).getAsJsonObject();
            estimateButton = button("Acheter le lot · " + money(r.get("total").getAsLong()) + " pièces", left, y + h - 61, bw, () -> {
                if (awaitingQuote) return; awaitingQuote = true; estimateButton.active = false;
                send("commerce-estimer " + r.get("id").getAsString());
            });
        } else if (!rows().isEmpty()) {
            quantity = addRenderableWidget(new RoyalEditBox(ImperialTypography.font(minecraft.font), left,
                    y + h - 86, 42, 20, Component.literal("Quantité"))); quantity.setMaxLength(2); quantity.setValue("1");
            // Fills the largest allowed lot: the smaller of stack size and available count.
            button("Tout", left + 48, y + h - 86, bw - 48, () -> quantity.setValue(Integer.toString(Math.min(
                    rows().get(selected).getAsJsonObject().get("maxStack").getAsInt(), rows().get(selected).getAsJsonObject().get("count").getAsInt()))));
            estimateButton = button(buy() ? "Préparer l’achat" : "Préparer la vente", left, y + h - 61, bw, () -> {
                // The pattern accepts 1 to 99 with no leading zero; the real cap comes next, e.g.
                // count 10 with maxStack 64 gives 10, so 12 is refused.
                if (!quantity.getValue().matches("[1-9][0-9]?")) { error = "Quantité : 1 à 64."; return; }
                JsonObject r = rows().get(selected).getAsJsonObject(); int q = Integer.parseInt(quantity.getValue());
                int max = Math.min(r.get("count").getAsInt(), r.get("maxStack").getAsInt());
                if (q > max) { error = "Quantité maximale : " + max; return; }
                if (awaitingQuote) return;
                awaitingQuote = true; estimateButton.active = false;
                // Purchases identify the stock entry by id, while sales identify the player's
                // inventory slot.
                send("marche-estimer " + (buy() ? "acheter " + r.get("id").getAsString() : "vendre " + r.get("slot").getAsString()) + " " + q);
            });
        }
    }
    // En vente, la barre d'action (cases 0 à 8) s'affiche sous les trois rangées de l'inventaire.
    private int displaySlot(JsonObject r, int i) { if (buy()) return i; int s = r.get("slot").getAsInt(); return s < 9 ? s + 27 : s - 9; }
    private void text(GuiGraphicsExtractor g, String t, int xx, int yy, int max, int color) {
        g.text(ImperialTypography.font(font), ImperialSkin.fit(ImperialTypography.font(font), t, max), xx, yy, color, false);
    }
    /**
     * Falls back to the server-sent name when the stack decodes to empty or fails to decode.
     */
    private String displayName(JsonObject r) { ItemStack s = item(r); return s.isEmpty() ? r.get("name").getAsString() : s.getHoverName().getString(); }
    private ItemStack item(JsonObject r) {
        // Decodes with registry-aware context; any failure, including a missing level, is caught
        // and yields an empty stack.
        try { return ItemStack.OPTIONAL_CODEC.parse(minecraft.level.registryAccess().createSerializationContext(JsonOps.INSTANCE),
                JsonParser.parseString(r.get("stack").getAsString())).getOrThrow(); }
        catch (Exception e) { return ItemStack.EMPTY; }
    }
    /**
     * Draws empty cells with the same 21-pixel grid as the slot buttons so they line up under
     * them.
     */
    private void grid(GuiGraphicsExtractor g, int count, int offset) {
        for (int i = 0; i < count; i++) {
            int cx = x + 12 + (i % 9) * 21, cy = top() + offset + (i / 9) * 21 - scroll;
            g.fill(cx, cy, cx + 20, cy + 20, 0x227D6743); g.fill(cx + 1, cy + 1, cx + 19, cy + 19, 0x22FFF8DF);
        }
    }
    private void icon(GuiGraphicsExtractor g, JsonObject r, int slot, int offset, boolean selected, boolean count) {
        // The 2-pixel offsets centre the 16-pixel item inside the 20-pixel cell.
        int xx = x + 14 + (slot % 9) * 21, yy = top() + offset + (slot / 9) * 21 - scroll + 2; ItemStack stack = item(r);
        g.item(stack, xx, yy);
        // No count text for a single item, and counts above 999 are shown as "999+".
        if (count) g.itemDecorations(font, stack, xx, yy, r.get("count").getAsInt() > 1 ? r.get("count").getAsInt() > 999 ? "999+" : r.get("count").getAsString() : null);
        if (selected) { g.fill(xx - 2, yy - 2, xx + 18, yy, 0xFF9F793B); g.fill(xx - 2, yy + 16, xx + 18, yy + 18, 0xFF9F793B);
            g.fill(xx - 2, yy, xx, yy + 16, 0xFF9F793B); g.fill(xx + 16, yy, xx + 18, yy + 16, 0xFF9F793B); }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        ImperialSkin.frame(g, x, y, w, h); ImperialSkin.crest(g, x + w / 2 - 8, y - 10, 20);
        text(g, "HÔTEL DES VENTES", x + 12, y + 15, w / 2 - 24, RoyalTheme.GOLD);
        // Cents are padded to two digits, so 5 cents shows as ",05".
        text(g, "Solde : " + data.get("coins").getAsString() + "," + String.format("%02d", data.get("cents").getAsInt()) + " pièces", x + w / 2 + 12, y + 15, w / 2 - 24, RoyalTheme.GOLD);
        int left = x + 214, bw = w - 226; g.fill(x + 205, y + 95, x + 206, y + h - 39, 0x669F793B);
        if (decoration >= 0 && decoration < decorations().size()) {
            JsonObject r = decorations().get(decoration).getAsJsonObject();
            text(g, r.get("name").getAsString(), left, y + 97, bw, RoyalTheme.GOLD); text(g, r.get("price").getAsString() + " pièces", left, y + 113, bw, RoyalTheme.INK);
            text(g, "Décoration · pose " + r.get("support").getAsString(), left, y + 128, bw, RoyalTheme.MUTED);
            // Extra hints only appear when the panel is tall enough to hold them.
            if (h >= 280) { text(g, "Clic droit pour poser.", left, y + 150, bw, RoyalTheme.MUTED);
                text(g, "Accroupi + clic pour récupérer.", left, y + 166, bw, RoyalTheme.MUTED); text(g, "Sans rangement ni couchage.", left, y + 182, bw, RoyalTheme.MUTED); }
        } else if (rows().isEmpty()) {
            text(g, !query.isBlank() ? "Aucun résultat." : buy() ? "Aucun dépôt disponible." : "Aucun objet échangeable.", left, y + 114, bw, RoyalTheme.MUTED);
        } else {
            JsonObject r = rows().get(selected).getAsJsonObject();
            text(g, displayName(r), left, y + 97, bw, RoyalTheme.GOLD); text(g, "Qualité " + r.get("quality").getAsString() + " · état " + r.get("condition").getAsString() + " %", left, y + 113, bw, RoyalTheme.INK);
            text(g, money(r.get("unit").getAsLong()) + " pièces / unité", left, y + 128, bw, RoyalTheme.INK);
            if (h >= 242) text(g, (players() ? "Lot de " : buy() ? "En stock : " : "Dans cette case : ") + r.get("count").getAsString(), left, y + 143, bw, RoyalTheme.MUTED);
            if (players() && h >= 280) { text(g, r.get("seller").getAsString(), left, y + 163, bw, RoyalTheme.GOLD);
                text(g, "Total : " + money(r.get("total").getAsLong()) + " pièces", left, y + 179, bw, RoyalTheme.INK); text(g, "Stock partagé avec le magasin.", left, y + 196, bw, RoyalTheme.MUTED); }
        }
        // Clips the pane contents so scrolled rows do not spill over the tabs or footer.
        g.enableScissor(x + 10, top(), x + 204, bottom());
        text(g, players() ? "Objets des commerces joueurs" : buy() ? "Objets revendus par les joueurs" : "Clique sur l’objet à vendre", x + 12, top() - scroll, 186, RoyalTheme.MUTED);
        grid(g, stockRows() * 9, 12);
        if (buy() && !players()) { text(g, "Décorations · " + (decorationPage + 1) + " / " + decorationPages(), x + 12, top() + decorationTop() - scroll, 186, RoyalTheme.GOLD);
            grid(g, decorationRows() * 9, decorationTop() + 12);
            if (decorations().isEmpty()) text(g, "Aucune décoration trouvée.", x + 12, top() + decorationTop() + 15 - scroll, 186, RoyalTheme.MUTED); }
        // Clipping is lifted while widgets draw so tabs and footer stay whole, then restored so
        // icons drawn over slot buttons remain clipped.
        g.disableScissor(); super.extractRenderState(g, mx, my, dt); g.enableScissor(x + 10, top(), x + 204, bottom());
        // The stock highlight is shown only when no decoration is selected, matching the detail
        // panel's priority.
        for (int i = 0; i < rows().size(); i++) icon(g, rows().get(i).getAsJsonObject(), displaySlot(rows().get(i).getAsJsonObject(), i), 12, decoration < 0 && i == selected, true);
        if (buy() && !players()) for (int i = decorationPage * 18; i < Math.min(decorations().size(), decorationPage * 18 + 18); i++)
            icon(g, decorations().get(i).getAsJsonObject(), i - decorationPage * 18, decorationTop() + 12, i == decoration, false);
        g.disableScissor();
        if (contentHeight() > bottom() - top()) {
            // Thumb size is proportional to the visible share, at least 12 pixels; range 200 and
            // content 400 give a thumb of 100.
            int range = bottom() - top(), thumb = Math.max(12, range * range / contentHeight());
            // Position scales scroll over the free track; in that example, scroll 100 puts the
            // thumb at top + 100 × 100 / 200 = top + 50.
            int sy = top() + scroll * (range - thumb) / Math.max(1, contentHeight() - range);
            g.fill(x + 201, top(), x + 203, bottom(), 0x337D6743); g.fill(x + 201, sy, x + 203, sy + thumb, 0xFF9F793B);
        }
        if (!error.isEmpty()) text(g, error, x + 12, y + h - 40, w - 24, RoyalTheme.ERROR);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Only scrolling over the left pane moves it; elsewhere the event goes to the default
        // handling.
        if (mx >= x + 10 && mx < x + 205 && my >= top() && my < bottom()) {
            // Each notch moves one 21-pixel grid row regardless of wheel speed, clamped to the
            // content; widgets are then rebuilt at the new offsets.
            scroll = Math.clamp(scroll - (int) Math.signum(dy) * 21, 0, Math.max(0, contentHeight() - (bottom() - top())));
            rebuildWidgets(); return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }
    @Override public boolean isPauseScreen() { return false; }
    /**
     * Returns to the screen recorded as parent, never to an earlier market screen.
     */
    @Override public void onClose() { minecraft.gui.setScreen(parent); }
}
