/*
 * Builds one panel from a JSON payload whose "mode" picks the layout: validated text forms that
 * send a chat command, paged lists of leases, towns and jobs, a parcel pricing form, a zoomable
 * parcel map and a sectioned hub workspace. init creates widgets from the payload plus the
 * screen's own view state (list indexes, offsets, selections). Most interactions change that state
 * and call rebuildWidgets, which runs init again; typed text survives because init reads the old
 * edit box before replacing it. extractRenderState draws the matching text each frame. Server
 * replies enter through the static feedback method, and the parent chain set up by the constructor
 * decides where Back leads.
 */
package fr.valvatra.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.valvatra.protocol.CareerMath;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * The payload is held for the screen's whole life; the survey toggles, which rewrite its "sale"
 * property, are the only place it is changed.
 */
public final class CivicScreen extends Screen {
    /**
     * Every measure and draw call in this class goes through this wrapped font; init re-wraps the
     * client font on each rebuild.
     */
    private Font font = ImperialTypography.font(super.font);
    /**
     * Id of the parcel highlighted on the map, taken from element 5 of a parcel array; zero means
     * nothing is chosen yet, and init then picks the first listed parcel.
     */
    private long mapSelected;
    /**
     * Map renderer that is kept across rebuilds so zoom, pan and rotation persist; init creates it
     * lazily and removed closes it.
     */
    private CityRelief relief;
    private boolean draggingMap;
    /**
     * The search box is recreated on every init; searchDraft holds the typed query across rebuilds
     * and stays null until the first init seeds it from the payload's "query".
     */
    private MarketSearchBox search;
    private String searchDraft;
    /**
     * The feedback text is drawn only while feedbackTicks is above zero; hubSection names the hub
     * tab currently shown.
     */
    private String feedback = "", hubSection = "";
    /**
     * index is shared as the list position for leases, towns and jobs; companyColor and
     * companyEmblem index the option arrays of the company creation form.
     */
    private int feedbackTicks, companyColor, companyEmblem, hubOffset, hubSelected, detailOffset, index;
    /**
     * Time of the last content switch; the render pass fades a veil out over the 120 ms after it.
     */
    private long contentChanged = System.nanoTime();

    /**
     * Refreshes still waiting for a server reply, shared by all instances and capped at 16 entries
     * by expectRefresh.
     */
    private static final ArrayDeque<Refresh> refreshes = new ArrayDeque<>();

    /**
     * key is the navigation key of the screen at request time, and at is a System.nanoTime stamp
     * used for the five-second expiry in feedback.
     */
    private record Refresh(CivicScreen expected, String key, long at) {}

    /**
     * Drops the oldest requests first, so with 16 pending one is evicted before the new one is
     * appended, and the queue never holds more than 16.
     */
    static void expectRefresh(CivicScreen screen) {
        while (refreshes.size() >= 16) refreshes.removeFirst();
        refreshes.addLast(new Refresh(screen, screen.navigationKey(), System.nanoTime()));
    }

    /**
     * The other screen types get the first chance at the reply, in this order; as soon as one
     * consumes it, the method stops and returns true.
     */
    public static boolean feedback(String json) {
        if (AstralForgeScreen.receive(json)) return true;
        if (KingdomTutorialScreen.receiveOrExchange(json)) return true;
        if (TotemScreen.receive(json)) return true;
        if (WorkspaceScreen.receive(json)) return true;
        // The payload must carry "mode", which decides between close, error and a normal reply.
        var d = JsonParser.parseString(json).getAsJsonObject();
        var mc = Minecraft.getInstance();
        // A close reply forgets every pending refresh and closes the panel only when one of these
        // screens is the one open.
        if (d.get("mode").getAsString().equals("close")) {
            refreshes.clear();
            if (mc.gui.screen() instanceof CivicScreen) mc.gui.setScreen(null);
            return true;
        }
        if (!d.get("mode").getAsString().equals("error")) {
            // Match the reply to a pending refresh; requests older than five seconds are dropped.
            var it = refreshes.iterator();
            while (it.hasNext()) {
                var request = it.next();
                if (System.nanoTime() - request.at() > 5_000_000_000L) {
                    it.remove();
                } else if (request.key().equals(navigationKey(d))) {
                    it.remove();
                    return mc.gui.screen() != request.expected();
                }
            }
            // A reply that matches no pending refresh returns false.
            return false;
        }
        // Any error reply cancels every pending refresh before it routes the message to whichever
        // known screen is open.
        refreshes.clear();
        if (mc.gui.screen() instanceof CivicScreen screen) {
            screen.feedback = d.get("message").getAsString();
            // The counter is decremented once per tick, so the message stays for 200 ticks, about
            // ten seconds at the standard 20 ticks per second.
            screen.feedbackTicks = 200;
            // The company forms disable their confirm button on click; an error turns it back on
            // so the player can correct the input and retry.
            if (screen.mode.startsWith("company") && screen.confirm != null) screen.confirm.active = true;
        } else if (mc.gui.screen() instanceof SkarScreen skar) skar.feedback(d.get("message").getAsString());
        else if (mc.gui.screen() instanceof ManagementScreen manage) manage.feedback(d.get("message").getAsString());
        else if (mc.gui.screen() instanceof DirectionSignScreen sign) sign.feedback(d.get("message").getAsString());
        return true;
    }

    /**
     * Counts the feedback display time down to zero.
     */
    @Override public void tick() { if (feedbackTicks > 0) feedbackTicks--; }

    private final JsonObject data;
    private final String mode;
    /**
     * In jobs mode this holds the highlighted job id; in leases and towns it names the pending
     * two-step action ("accept", "cancel", "expand"), and arrow navigation clears it.
     */
    private String selected = "";
    /**
     * These fields keep the previous boxes so init can read their text before creating the new
     * ones during a rebuild.
     */
    private EditBox value, tenant;
    /**
     * Second price box of the parcel form, kept in step with value by syncPrice.
     */
    private EditBox unitPrice;
    /**
     * parcelSale chooses sale over rent; priceSync blocks syncPrice from re-entering while it
     * writes to the other box; parcelBody makes button() apply the parcel scroll and clipping.
     */
    private boolean parcelSale, priceSync, parcelTools, parcelBody;
    /**
     * Vertical scroll of the parcel form in pixels, between zero and 246 - h.
     */
    private int parcelScroll;
    /**
     * Main action button of the current form; validators and the error feedback toggle its active
     * flag.
     */
    private Button confirm;
    private Integer ax, az, bx, bz;
    /**
     * Panel bounds, set by init from the mode and the window size.
     */
    private int x, y, w, h;
    /**
     * Screen that onClose returns to; null closes the UI.
     */
    private Screen parent;

    /**
     * The payload must be a JSON object with a string "mode"; the title component is a fixed
     * label.
     */
    public CivicScreen(String json) {
        super(Component.literal("ValvaTra"));
        data = JsonParser.parseString(json).getAsJsonObject();
        mode = data.get("mode").getAsString();
    }

    /**
     * Chooses the parent from the screen being left by walking back past screens that should not
     * be returned to.
     */
    public CivicScreen(Screen previous, String json) {
        this(json);
        // Welcome and resource-arrival panels keep a null parent, so closing them never returns to
        // an earlier panel.
        if (mode.equals("welcome") || mode.equals("resourceArrival")) return;
        // Trim the back stack so that returning skips screens that no longer apply.
        if (previous instanceof CivicScreen c && c.mode.equals("welcome")) previous = null;
        // Skips every consecutive ancestor that belongs to the invalidated town and stops at the
        // first one that does not.
        if (data.has("invalidTown")) {
            long invalid = data.get("invalidTown").getAsLong();
            while (previous instanceof CivicScreen c && c.townId() == invalid) previous = c.parent;
        }
        // A company root screen skips back past every company screen and the companies list.
        if (flag("companyRoot"))
            while (previous instanceof CivicScreen c
                && (c.navigationKey().startsWith("company") || c.navigationKey().equals("companies")))
                previous = c.parent;
        parent = previous;
        // Two screens of the same workspace town (other than a plot) replace each other instead of
        // stacking, so Back goes to the one before both.
        if (previous instanceof CivicScreen c && data.has("workspaceTown") && c.data.has("workspaceTown")
            && data.get("workspaceTown").equals(c.data.get("workspaceTown")) && !mode.equals("plot"))
            parent = c.parent;
        // If an ancestor has the same navigation key, this screen takes that ancestor's parent and
        // view state, so reopening a screen already in the chain returns to that level. Example: A
        // → B → C and a new B gives a parent of A, with B's old list position and hub scroll
        // restored.
        for (var cursor = previous; cursor instanceof CivicScreen c; cursor = c.parent)
            if (c.navigationKey().equals(navigationKey())) {
                parent = c.parent;
                index = c.index;
                hubSection = c.hubSection;
                hubOffset = c.hubOffset;
                hubSelected = c.hubSelected;
                detailOffset = c.detailOffset;
                // The map view (zoom, pan, rotation) is copied onto a new renderer built from the
                // fresh payload.
                if (mode.equals("map") && c.relief != null) {
                    relief = new CityRelief(data);
                    relief.copyView(c.relief);
                }
                // Returning here skips the replaceCurrent rule below.
                return;
            }
        // With replaceCurrent the new screen takes the place of the one it was opened from.
        if (flag("replaceCurrent") && previous instanceof CivicScreen c) parent = c.parent;
    }

    String navigationKey() { return navigationKey(data); }

    /**
     * The key is chosen in order: explicit "navKey", the hub title, mode plus "id", the town id of
     * a delete request, then the bare mode. Example: a plot payload with id 42 and no navKey gives
     * "plot:42".
     */
    private static String navigationKey(JsonObject data) {
        var mode = data.get("mode").getAsString();
        if (data.has("navKey")) return data.get("navKey").getAsString();
        if (mode.equals("hub")) return "hub:" + data.get("title").getAsString();
        if (data.has("id")) return mode + ":" + data.get("id").getAsString();
        if (mode.equals("deleteTown")) return mode + ":" + data.getAsJsonObject("town").get("id").getAsString();
        return mode;
    }

    /**
     * Looks up the town in order from "townId", the map id, the plot's town or the delete
     * request's town; -1 means the screen belongs to no town.
     */
    long townId() {
        if (data.has("townId")) return data.get("townId").getAsLong();
        if (mode.equals("map")) return data.get("id").getAsLong();
        if (mode.equals("plot")) return data.get("town").getAsLong();
        if (mode.equals("deleteTown")) return data.getAsJsonObject("town").get("id").getAsLong();
        return -1L;
    }

    Screen navigationParent() { return parent; }

    /**
     * Tabs appear only when totems are off, the parent is not a WorkspaceScreen, the payload names
     * a workspace town, and any navKey does not start with "municipality:".
     */
    private boolean hasWorkspaceTabs() {
        return !flag("totemEnabled") && !(parent instanceof WorkspaceScreen)
            && data.has("workspaceTown")
            && (!data.has("navKey") || !data.get("navKey").getAsString().startsWith("municipality:"));
    }

    /**
     * Missing keys read as false; a present key must hold a boolean.
     */
    private boolean flag(String key) { return data.has(key) && data.get(key).getAsBoolean(); }

    /**
     * Does nothing without a player connection; every command except the link request is sent with
     * the "valvatra " prefix.
     */
    private void send(String command) {
        if (minecraft.player == null) return;
        // This command only asks the player to confirm an external link and sends nothing to the
        // server.
        if ("donjon discord".equals(command)) {
            ConfirmLinkScreen.confirmLinkNow(this, URI.create("https://discord.gg/example"));
            return;
        }
        minecraft.player.connection.sendCommand("valvatra " + command);
        // This command is sent first, and the link confirmation opens afterwards.
        if ("donjon discord-lier".equals(command)) ConfirmLinkScreen.confirmLinkNow(this, URI.create("https://discord.gg/example"));
    }

    /**
     * Adds a 20 px high button; inside the scrolling parcel body it is shifted up by the scroll
     * and shown only when it fits fully between y + 38 and y + h - 58.
     */
    private Button button(String label, int xx, int yy, int ww, Runnable action) {
        if (parcelBody) yy -= parcelScroll;
        var b = addRenderableWidget(Button.builder(Component.literal(label), v -> action.run()).bounds(xx, yy, ww, 20).build());
        // Example: with parcelScroll 16 a button laid out at y + 120 lands at y + 104 and stays
        // visible because it is still inside the body.
        if (parcelBody) b.visible = yy >= y + 38 && yy + 20 <= y + h - 58;
        return b;
    }

    /**
     * Splits the hub rows into pages of at most limit pixels, with limit = max(60, h - 102); for h
     * = 280 the limit is 178.
     */
    private List<List<JsonObject>> hubPages() {
        var pages = new ArrayList<List<JsonObject>>();
        var current = new ArrayList<JsonObject>();
        int used = 0, limit = Math.max(60, h - 102);
        for (var element : data.getAsJsonArray("rows")) {
            var row = element.getAsJsonObject();
            int height = hubRowHeight(row);
            // The isEmpty test lets a row taller than the limit still take a page of its own, so
            // no row is dropped.
            if (!current.isEmpty() && used + height > limit) {
                pages.add(current);
                current = new ArrayList<>();
                used = 0;
            }
            current.add(row);
            used += height;
        }
        // The result always holds at least one page, which is empty when there are no rows.
        if (!current.isEmpty() || pages.isEmpty()) pages.add(current);
        return pages;
    }

    /**
     * A row counts as an action only when its "command" is present and not blank.
     */
    private boolean action(JsonObject row) {
        return row.has("command") && !row.get("command").getAsString().isBlank();
    }

    /**
     * Height is 12 + 10 px per wrapped title line + 10 px per hint line + 6; action rows wrap 20
     * px narrower. Example: one title line and two hint lines give 12 + 10 + 20 + 6 = 48.
     */
    private int hubRowHeight(JsonObject row) {
        int wrap = w - (action(row) ? 60 : 40);
        return 12 + 10 * font.split(Component.literal(row.get("title").getAsString()), wrap).size()
            + 10 * font.split(Component.literal(row.get("hint").getAsString()), wrap).size() + 6;
    }

    /**
     * Adds 102 px of chrome to the rows and clamps the total to 148..302; 100 px of rows gives
     * 202.
     */
    private int hubHeight() {
        int total = 0;
        for (var row : data.getAsJsonArray("rows")) total += hubRowHeight(row.getAsJsonObject());
        return Math.max(148, Math.min(302, total + 102));
    }

    /**
     * A required job choice blocks Escape and Back and replaces Back with Quit.
     */
    private boolean required() { return mode.equals("jobs") && flag("required"); }

    /**
     * Called on open, on resize and by each rebuildWidgets; everything it builds depends only on
     * the payload and the fields above.
     */
    @Override protected void init() {
        font = ImperialTypography.font(minecraft.font);
        // Widths per mode: map 560, hub 500, jobs 460, profile/survey/plot 430, others 360, each
        // capped at the window width minus 16.
        w = Math.min(mode.equals("map") ? 560 : mode.equals("profile") ? 430 : mode.equals("jobs") ? 460 : mode.equals("hub") ? 500 : (mode.equals("survey") || mode.equals("plot")) ? 430 : 360, width - 16);
        // When workspace tabs are shown, 30 more pixels of height are reserved for the tab row
        // drawn above the panel. Example: a 240 px high window with tabs limits a hub panel to
        // 194.
        h = Math.min(mode.equals("map") ? 320 : mode.equals("hub") ? 280 : mode.equals("jobs") ? 250 : (mode.equals("survey") || mode.equals("plot")) ? 250 : 228,
            height - (hasWorkspaceTabs() ? 46 : 16));
        // Centers the panel; every later coordinate is relative to x and y.
        x = (width - w) / 2; y = (height - h) / 2;
        addRenderableWidget(WikiScreen.button(this, x + w - 54, y + 9));
        // Four equal tab buttons sit 23 px above the panel, each 3 px narrower than a quarter of
        // the width so a gap separates them.
        if (hasWorkspaceTabs()) {
            var id = data.get("workspaceTown").getAsString();
            String[] labels = {"Capitale", "Terrains", "Habitants", "Finances"};
            String[] commands = {"municipalite ville " + id, "mairie carte " + id, "municipalite habitants " + id, "mairie finances " + id};
            for (int i = 0; i < 4; i++) {
                String cmd = commands[i];
                button(labels[i], x + i * w / 4, y - 23, w / 4 - 3, () -> send(cmd));
            }
        }
        if (mode.equals("resourceArrival")) {
            button("C’est compris, je pars récolter", x + 12, y + 172, w - 24, () -> minecraft.gui.setScreen(null));
        } else if (mode.equals("welcome")) {
            ArrivalMusic.playOnce(minecraft);
            // The label and the action test the flags in the same order (totem, job choice,
            // starter), so the text always matches what a click does.
            button(flag("totemEnabled") ? "Me guider à l’Hôtel des ventes" : flag("chooseJob") ? "Choisir mon métier" : flag("starter") ? "Débloquer le grade Voyageur" : "Entrer dans l’aventure", x + 12, y + 147, w - 24, () -> {
                if (flag("totemEnabled")) { send("guider hotel"); minecraft.gui.setScreen(null); }
                else if (flag("chooseJob")) send("metier");
                else if (flag("starter")) send("initiation");
                else minecraft.gui.setScreen(null);
            });
            var space = button(flag("starter") ? "Explorer librement" : "Découvrir l’Espace ValvaTra", x + 12, y + 182, w - 24, () -> {
                if (flag("starter")) minecraft.gui.setScreen(null);
                else minecraft.gui.setScreen(new SkarScreen(null));
            });
            // While a job must be chosen, the second welcome button stays disabled.
            space.active = !flag("chooseJob");
        }
        else if (mode.equals("socialInvite")) {
            // Reads the text of the box being replaced so a rebuild keeps what was typed.
            String old = value == null ? "" : value.getValue();
            value = addRenderableWidget(new RoyalEditBox(font, x + 12, y + 70, w - 24, 20, Component.literal("Pseudo du joueur")));
            value.setMaxLength(16); value.setValue(old);
            // Kind "ami" sends a friend request; any other kind sends a group invite.
            confirm = button("Envoyer l’invitation", x + 12, y + 133, w - 24, () -> send("social " + (data.get("kind").getAsString().equals("ami") ? "ajouter-ami " : "inviter-groupe ") + value.getValue().trim()));
            // Accepts 1 to 16 letters, digits or underscores after trimming.
            Consumer<String> valid = v -> confirm.active = v.trim().matches("[A-Za-z0-9_]{1,16}");
            // Running the validator once sets the button state for the restored text, since
            // setting the responder does not call it.
            value.setResponder(valid); valid.accept(old);
            button("Retour", x + 12, y + 182, w - 24, this::onClose);
        }
        else if (mode.equals("lotPrice")) {
            // The first build shows the current price; later builds keep the edited value.
            String old = value == null ? data.get("price").getAsString() : value.getValue();
            value = addRenderableWidget(new RoyalEditBox(font, x + 12, y + 70, w - 24, 20, Component.literal("Nouveau prix")));
            value.setMaxLength(7); value.setValue(old);
            // Sends the lot id, the old price from the payload and the new value, in that order.
            confirm = button("Enregistrer le nouveau prix", x + 12, y + 133, w - 24, () -> send("lots modifier-prix " + data.get("lot").getAsLong() + " " + data.get("price").getAsLong() + " " + value.getValue()));
            // Up to seven digits with a value from 1 to 1 000 000; "0000005" passes as 5, while
            // "0" and "" fail.
            Consumer<String> valid = v -> confirm.active = v.matches("[0-9]{1,7}")
                && Long.parseLong(v) >= 1 && Long.parseLong(v) <= 1_000_000;
            value.setResponder(valid); valid.accept(old);
            button("Retour", x + 12, y + 182, w - 24, this::onClose);
        }
        else if (mode.equals("businessName") || mode.equals("businessInvite") || mode.equals("businessStock")) {
            boolean invite = mode.equals("businessInvite"), naming = mode.equals("businessName");
            // The share box defaults to 10 on the first build.
            String old = value == null ? "" : value.getValue(), oldRate = tenant == null ? "10" : tenant.getValue();
            value = addRenderableWidget(new RoyalEditBox(font, x + 12, y + 65, w - 24, 20,
                Component.literal(naming ? "Nom de l’entreprise" : invite ? "Pseudo du joueur" : "Prix du lot")));
            value.setMaxLength(naming ? 32 : invite ? 16 : 7); value.setValue(old);
            if (invite) { tenant = addRenderableWidget(new RoyalEditBox(font, x + 12, y + 111, w - 24, 20,
                Component.literal("Part en pourcentage"))); tenant.setMaxLength(2); tenant.setValue(oldRate); }
            confirm = button(naming ? "Enregistrer le nom" : invite ? "Proposer le contrat" : "Confier le lot à l’entreprise",
                x + 12, y + 151, w - 24, () -> send("entreprise " + (naming ? "nom " : invite ? "inviter " : "vendre ")
                    + data.get("owner").getAsString() + " " + value.getValue().trim() + (invite ? " " + tenant.getValue().trim() : "")));
            // The validator ignores its argument and rereads both boxes, so typing in either box
            // rechecks the whole form.
            Consumer<String> valid = v -> {
                String entry = value.getValue().trim();
                // Rules: a name of at least 3 trimmed characters; an invite with a valid nickname
                // and a share from 1 to 25; or a stock price from 1 to 1 000 000.
                confirm.active = naming ? entry.length() >= 3
                    : invite ? entry.matches("[A-Za-z0-9_]{1,16}")
                        && tenant.getValue().matches("[0-9]{1,2}")
                        && Integer.parseInt(tenant.getValue()) >= 1 && Integer.parseInt(tenant.getValue()) <= 25
                    : entry.matches("[0-9]{1,7}") && Long.parseLong(entry) > 0 && Long.parseLong(entry) <= 1_000_000;
            };
            // The empty argument is ignored by the validator; this call only sets the initial
            // button state.
            value.setResponder(valid); if (invite) tenant.setResponder(valid); valid.accept("");
            button("Retour", x + 12, y + 182, w - 24, this::onClose);
        }
        else if (mode.equals("projectBudget")) {
            // Both fields start from the project's current title and budget and then keep the
            // edits across rebuilds.
            String name = tenant == null ? data.get("title").getAsString() : tenant.getValue();
            String amount = value == null ? data.get("budget").getAsString() : value.getValue();
            tenant = addRenderableWidget(new RoyalEditBox(font, x + 12, y + 68, w - 24, 20, Component.literal("Nom du chantier")));
            tenant.setMaxLength(64); tenant.setValue(name);
            value = addRenderableWidget(new RoyalEditBox(font, x + 12, y + 113, w - 24, 20, Component.literal("Récompense totale")));
            value.setMaxLength(7); value.setValue(amount);
            confirm = button("Préparer le contrat", x + 12, y + 151, w - 24, () -> send("chantier contrat-budget "
                + data.get("town").getAsLong() + " " + value.getValue() + " " + tenant.getValue().trim()));
            Consumer<String> valid = v -> {
                String money = value.getValue();
                // The name needs at least three non-blank characters and the reward must be from 1
                // to 1 000 000.
                confirm.active = tenant.getValue().trim().length() >= 3 && money.matches("[0-9]{1,7}")
                    && Long.parseLong(money) >= 1 && Long.parseLong(money) <= 1_000_000;
            };
            tenant.setResponder(valid); value.setResponder(valid); valid.accept("");
            button("Retour", x + 12, y + 182, w - 24, this::onClose);
        }
        else if (mode.equals("projectInvite")) {
            String old = value == null ? "" : value.getValue();
            value = addRenderableWidget(new RoyalEditBox(font, x + 12, y + 70, w - 24, 20, Component.literal("Pseudo du bâtisseur")));
            value.setMaxLength(16); value.setValue(old);
            confirm = button("Inviter au chantier", x + 12, y + 122, w - 24, () -> send("chantier inviter-nom "
                + data.get("project").getAsLong() + " " + value.getValue().trim()));
            // The responder sees the raw, untrimmed text, while the command trims it.
            value.setResponder(v -> confirm.active = v.matches("[A-Za-z0-9_]{1,16}"));
            // Sets the button state for restored text directly, since setValue ran before the
            // responder existed.
            confirm.active = old.matches("[A-Za-z0-9_]{1,16}");
            button("Retour", x + 12, y + 182, w - 24, this::onClose);
        }
        else if (mode.equals("bankTransfer")) {
            // Both boxes start empty and then keep their text across rebuilds.
            String oldName = tenant == null ? "" : tenant.getValue(), oldAmount = value == null ? "" : value.getValue();
            tenant = addRenderableWidget(new RoyalEditBox(font, x + 12, y + 68, w - 24, 20, Component.literal("Pseudo du destinataire")));
            tenant.setMaxLength(16); tenant.setValue(oldName);
            value = addRenderableWidget(new RoyalEditBox(font, x + 12, y + 113, w - 24, 20, Component.literal("Montant en pièces")));
            value.setMaxLength(7); value.setValue(oldAmount);
            confirm = button("Préparer le virement", x + 12, y + 151, w - 24,
                () -> send("services-banque preparer " + tenant.getValue().trim() + " " + value.getValue().trim()));
            // Reads both boxes on every change so either edit rechecks recipient and amount
            // together.
            Consumer<String> changed = v -> {
                String amount = value.getValue();
                confirm.active = tenant.getValue().matches("[A-Za-z0-9_]{1,16}") && amount.matches("[0-9]{1,7}")
                    && Long.parseLong(amount) > 0 && Long.parseLong(amount) <= 1_000_000;
            };
            tenant.setResponder(changed); value.setResponder(changed); changed.accept("");
            button("Retour", x + 12, y + 182, w - 24, this::onClose);
        }
        else if (mode.equals("companyCreate") || mode.equals("companyInvite")) {
            // Used both to restore the text and to compute the first button state below.
            String previous = value == null ? "" : value.getValue();
            value = addRenderableWidget(new RoyalEditBox(font, x + 12, y + 66, w - 24, 20, Component.literal(mode.equals("companyCreate") ? "Nom de la compagnie" : "Pseudo du joueur")));
            value.setMaxLength(mode.equals("companyCreate") ? 24 : 16); value.setValue(previous);
            if (mode.equals("companyCreate")) {
                String[] colors = {"Or", "Rouge", "Bleu", "Vert", "Violet"}, emblems = {"Épée", "Bouclier", "Couronne", "Loup"};
                // Each click moves to the next option and wraps; colour index 4 goes back to 0.
                // The rebuild updates the label and keeps the typed name.
                button("Couleur : " + colors[companyColor], x + 12, y + 99, (w - 30) / 2, () -> { companyColor = (companyColor + 1) % 5; rebuildWidgets(); });
                button("Emblème : " + emblems[companyEmblem], x + 18 + (w - 30) / 2, y + 99, (w - 30) / 2, () -> { companyEmblem = (companyEmblem + 1) % 4; rebuildWidgets(); });
            }
            confirm = button(mode.equals("companyCreate") ? "Créer ma compagnie" : "Envoyer l’invitation", x + 12, y + 147, w - 24, () -> {
                // These codes line up index by index with the display arrays above, so
                // companyColor and companyEmblem select the same option in both.
                String[] colorCodes = {"or", "rouge", "bleu", "vert", "violet"}, emblemCodes = {"epee", "bouclier", "couronne", "loup"};
                // Disabled at once so a second click cannot send twice; feedback turns it on again
                // after an error.
                confirm.active = false;
                send(mode.equals("companyCreate") ? "compagnie creer " + colorCodes[companyColor] + " " + emblemCodes[companyEmblem] + " " + value.getValue().trim()
                    : "compagnie inviter " + value.getValue().trim());
            });
            // A company name must start with a letter or digit (accented Latin letters allowed)
            // followed by 2 to 23 more of those, spaces, apostrophes or hyphens, giving 3 to 24
            // characters to match the box limit; a nickname needs 3 to 16 plain characters.
            value.setResponder(v -> confirm.active = mode.equals("companyCreate")
                ? v.trim().matches("[A-Za-zÀ-ÿ0-9][A-Za-zÀ-ÿ0-9 '-]{2,23}") : v.matches("[A-Za-z0-9_]{3,16}"));
            confirm.active = mode.equals("companyCreate") ? previous.trim().matches("[A-Za-zÀ-ÿ0-9][A-Za-zÀ-ÿ0-9 '-]{2,23}") : previous.matches("[A-Za-z0-9_]{3,16}");
            button("Retour", x + 12, y + 182, w - 24, this::onClose);
        }
        else if (mode.equals("founderMoney")) {
            // The amount box starts empty on every build, and the button stays off until a valid
            // amount is typed.
            value = addRenderableWidget(new RoyalEditBox(font, x + 12, y + 88, w - 24, 20, Component.literal("Montant en pièces")));
            value.setMaxLength(7);
            confirm = button("Créditer mon compte", x + 12, y + 147, w - 24, () -> {
                confirm.active = false;
                send("fonds-fondateur ajouter " + value.getValue());
            });
            confirm.active = false;
            value.setResponder(v -> {
                // Text that is not one to seven digits counts as zero and so never enables the
                // button.
                long amount = v.matches("[0-9]{1,7}") ? Long.parseLong(v) : 0;
                confirm.active = amount >= 1 && amount <= 1_000_000;
            });
            button("Retour", x + 12, y + 182, w - 24, this::onClose);
        }
        else if (mode.equals("salePlatePrice")) {
            value = addRenderableWidget(new RoyalEditBox(font, x + 12, y + 88, w - 24, 20, Component.literal("Prix de vente")));
            // Starts from the proposed price; the command carries the payload's token with the
            // typed value.
            value.setMaxLength(7); value.setValue(data.get("price").getAsString());
            button("Confirmer le prix", x + 12, y + 147, w - 24, () -> send("plaque-vente confirmer " + data.get("token").getAsString() + " " + value.getValue()));
            button("Annuler", x + 12, y + 182, w - 24, this::onClose);
        }
        else if (mode.equals("stockPrice")) {
            value = addRenderableWidget(new RoyalEditBox(font, x + 12, y + 88, w - 24, 20, Component.literal("Prix du lot")));
            // Starts at one coin, and the typed value goes into the sell command.
            value.setMaxLength(7); value.setValue("1");
            button("Mettre le lot en vente", x + 12, y + 147, w - 24, () -> send("commerce vendre " + value.getValue()));
            button("Annuler", x + 12, y + 182, w - 24, this::onClose);
        }
        else if (mode.equals("offer")) {
            // Tenant and price keep their text across rebuilds; the price starts at "0" and allows
            // five characters.
            String name = tenant == null ? "" : tenant.getValue(), price = value == null ? "0" : value.getValue();
            tenant = addRenderableWidget(new RoyalEditBox(font, x + 12, y + 60, w - 24, 20, Component.literal("Pseudo du locataire")));
            tenant.setMaxLength(16); tenant.setValue(name);
            value = addRenderableWidget(new RoyalEditBox(font, x + 12, y + 101, w - 24, 20, Component.literal("Prix d’achat")));
            value.setMaxLength(5); value.setValue(price);
            // Sends the parcel id, tenant name, zone and price, in that order.
            button("Envoyer la proposition", x + 12, y + 147, w - 24, () -> send("mairie louer " + data.get("id").getAsLong() + " " + tenant.getValue() + " " + data.get("zone").getAsString() + " " + value.getValue()));
            button("Retour", x + 12, y + 182, w - 24, this::onClose);
        }
        else if (mode.equals("leases")) {
            var a = data.getAsJsonArray("leases");
            if (!a.isEmpty()) {
                // floorMod wraps the position both ways; with 3 leases, index -1 becomes 2 and
                // index 3 becomes 0.
                index = Math.floorMod(index, a.size()); var l = a.get(index).getAsJsonObject(); String id = l.get("id").getAsString();
                button("<", x + 12, y + 40, 25, () -> { index--; selected = ""; rebuildWidgets(); });
                button(">", x + w - 37, y + 40, 25, () -> { index++; selected = ""; rebuildWidgets(); });
                // The first click only arms the action and rebuilds so the label asks for
                // confirmation; the second click sends the command.
                button(selected.equals("accept") ? "Confirmer le paiement et la location"
                    : "Accepter : " + l.get("rent").getAsLong() + " pièces / " + (l.has("period") ? l.get("period").getAsString() : "24 h"), x + 12, y + 120, w - 24, () -> {
                    if (selected.equals("accept")) send("mairie accepter-location " + id); else { selected = "accept"; rebuildWidgets(); }
                }).active = !l.get("status").getAsString().equals("ACTIVE");
                button(selected.equals("cancel") ? "Confirmer la résiliation immédiate" : "Refuser / résilier", x + 12, y + 147, w - 24, () -> {
                    if (selected.equals("cancel")) send("mairie resilier " + id); else { selected = "cancel"; rebuildWidgets(); }
                });
            }
            button("Retour", x + 12, y + 182, w - 24, this::onClose);
        }
        else if (mode.equals("jobs")) initJobs();
        else if (mode.equals("towns")) {
            var a = data.getAsJsonArray("towns");
            // Without any town only the charter request is offered, enabled when the payload
            // allows founding.
            if (a.isEmpty()) button("Recevoir une charte", x + 12, y + 78, w - 24, () -> send("mairie charte")).active = flag("canFound");
            else {
                // Same wrap-around as the leases list; the chosen town's id is used in each
                // command below.
                index = Math.floorMod(index, a.size()); var t = a.get(index).getAsJsonObject(); String id = t.get("id").getAsString();
                // Arrows appear only when there is more than one town to step through.
                if (a.size() > 1) {
                    button("<", x + 12, y + 36, 25, () -> { index--; selected = ""; rebuildWidgets(); });
                    button(">", x + w - 37, y + 36, 25, () -> { index++; selected = ""; rebuildWidgets(); });
                }
                button("Carte et parcelles", x + 12, y + 94, w - 24, () -> send("mairie carte " + id));
                // Two-character box beside the button that sends its value as the tax rate for
                // this town.
                value = addRenderableWidget(new RoyalEditBox(font, x + 12, y + 121, 42, 20, Component.literal("Taxe en %")));
                value.setMaxLength(2); value.setValue(t.get("tax").getAsString());
                button("Taxe foncière / 7 jours (0–25 %)", x + 60, y + 121, w - 72, () -> send("mairie taxe " + id + " " + value.getValue()));
                // Two-step like the leases: the first click arms "expand", and setMessage then
                // swaps the label for the confirmation text.
                button("Agrandir : " + t.get("cost").getAsLong() + " pièces", x + 12, y + 148, w - 24, () -> {
                    if (selected.equals("expand")) send("mairie agrandir " + id); else { selected = "expand"; rebuildWidgets(); }
                }).setMessage(Component.literal(selected.equals("expand")
                    ? "Confirmer l'achat de +8 blocs par côté" : "Agrandir : " + t.get("cost").getAsLong() + " pièces"));
                button("Supprimer ce territoire", x + 12, y + 182, (w - 30) / 2, () -> send("equipements ville " + id));
            }
            // With towns the Back button shares the bottom row with the delete button; without
            // towns it spans the full width.
            button("Retour", a.isEmpty() ? x + 12 : x + 18 + (w - 30) / 2, y + 182, a.isEmpty() ? w - 24 : (w - 30) / 2, this::onClose);
        }
        else if (mode.equals("deleteTown")) {
            var t = data.getAsJsonObject("town");
            // Sends the same command as the delete button of the towns list, with the town id from
            // the payload.
            button("Confirmer la suppression", x + 12, y + 147, w - 24, () -> send("equipements ville " + t.get("id").getAsLong()));
            button("Annuler", x + 12, y + 182, w - 24, this::onClose);
        }
        else if (mode.equals("survey") || mode.equals("plot")) initParcel();
        else if (mode.equals("map")) {
            // Only the first build creates the renderer; later rebuilds reuse it so the view is
            // not reset.
            if (relief == null) relief = new CityRelief(data);
            var listed = mapParcels();
            // Until something is chosen, the first parcel that carries an id is highlighted.
            if (mapSelected == 0 && !listed.isEmpty()) mapSelected = listed.getFirst().get(5).getAsLong();
            if (!listed.isEmpty()) {
                button("‹", x + w - 160, y + 34, 25, () -> cycleParcel(-1));
                button("›", x + w - 130, y + 34, 25, () -> cycleParcel(1));
                // The command reads mapSelected when clicked, so it targets whatever parcel is
                // highlighted at that moment.
                button(flag("manager") ? "Gérer la parcelle" : "Consulter", x + w - 160, y + h - 85, 148,
                    () -> send("mairie parcelle " + mapSelected));
            }
            button("−", x + 12, y + 34, 25, () -> relief.zoom(-1));
            button("+", x + 41, y + 34, 25, () -> relief.zoom(1));
            // Rotate and recenter fit only on panels at least 440 px wide.
            if (w >= 440) {
                button("Tourner", x + 70, y + 34, 68, () -> relief.rotate());
                button("Recentrer", x + 142, y + 34, 76, () -> relief.reset());
            }
            // Sends the request and closes the UI straight away.
            if (flag("manager")) button("Recevoir le bâton de bornage", x + 12, y + h - 47, w - 24, () -> { send("mairie borner " + data.get("id").getAsLong()); minecraft.gui.setScreen(null); });
            if (flag("manager")) {
                button("Gérer ce territoire", x + 12, y + h - 23, (w - 30) / 2, () -> send("municipalite ville " + data.get("id").getAsLong()));
                button("Retour", x + 18 + (w - 30) / 2, y + h - 23, (w - 30) / 2, this::onClose);
            } else button("Retour", x + 12, y + h - 23, w - 24, this::onClose);
        }
        else if (mode.equals("profile")) {
            // The buttons fill the right half of the panel; the left half holds the profile text
            // drawn in extractRenderState.
            int bx = x + w / 2 + 10, bw = w / 2 - 22;
            button("Ma progression", bx, y + 86, bw, () -> send("progression"));
            button("Mon escorte", bx, y + 112, bw, () -> send("escorte"));
            button("Ma fonction / mon métier", bx, y + 138, bw, () -> send("metier"));
            button("Retour", x + 12, y + 182, w - 24, this::onClose);
        }
        else if (mode.equals("hub")) initHubWorkspace();
    }

    /**
     * Keeps only parcel arrays with more than five elements, since the id is read from element 5.
     */
    private List<JsonArray> mapParcels() {
        var out = new ArrayList<JsonArray>();
        for (var e : data.getAsJsonArray("parcels")) { var a = e.getAsJsonArray(); if (a.size() > 5) out.add(a); }
        return out;
    }

    /**
     * Linear search by id; returns null when the highlighted id is not listed.
     */
    private JsonArray selectedParcel() {
        for (var p : mapParcels()) if (p.get(5).getAsLong() == mapSelected) return p;
        return null;
    }

    /**
     * Steps to the previous or next parcel with wrap-around; if the current id is not found the
     * step starts from position 0. Example: 4 parcels, current at 3, delta +1 selects position 0.
     */
    private void cycleParcel(int delta) {
        var ps = mapParcels();
        if (ps.isEmpty()) return;
        int n = 0;
        for (int i = 0; i < ps.size(); i++) if (ps.get(i).get(5).getAsLong() == mapSelected) n = i;
        mapSelected = ps.get(Math.floorMod(n + delta, ps.size())).get(5).getAsLong();
        rebuildWidgets();
    }

    /**
     * The map leaves a 184 px column on the right for the parcel details.
     */
    private int mapWidth() { return w - 184; }
    /**
     * True only inside the map drawing area, the same rectangle drawMap passes to the renderer.
     */
    private boolean overMap(double mx, double my) {
        return mode.equals("map") && mx >= x + 12 && mx < x + 12 + mapWidth()
            && my >= y + 63 && my < y + h - 58;
    }

    /**
     * On the map, the right button starts a drag and the left button picks a parcel; other clicks
     * go to the widgets.
     */
    @Override public boolean mouseClicked(MouseButtonEvent event, boolean dbl) {
        if (overMap(event.x(), event.y()) && relief != null) {
            if (event.button() == 1) { draggingMap = true; return true; }
            if (event.button() == 0) {
                // Converts screen coordinates into coordinates local to the map area.
                long id = relief.pick((int) event.x() - x - 12, (int) event.y() - y - 63);
                // A positive id selects that parcel and rebuilds so the side buttons act on it; a
                // miss falls through to the normal click handling.
                if (id > 0) { mapSelected = id; contentChanged = System.nanoTime(); rebuildWidgets(); return true; }
            }
        }
        return super.mouseClicked(event, dbl);
    }

    @Override public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Panning happens only while a right-button drag that began on the map is active.
        if (mode.equals("map") && draggingMap && event.button() == 1 && relief != null) {
            relief.pan(dx, dy); return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override public boolean mouseReleased(MouseButtonEvent event) {
        // Ends a map drag on any right-button release, wherever the cursor is.
        if (event.button() == 1 && draggingMap) { draggingMap = false; return true; }
        return super.mouseReleased(event);
    }

    @Override public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) {
        // Inside the parcel body the wheel scrolls 16 px per notch, clamped so the 246 px tall
        // content never scrolls past its end.
        if ((mode.equals("survey") || mode.equals("plot")) && mx >= x && mx < x + w
            && my >= y + 38 && my < y + h - 56) {
            // Example: h = 200 allows a scroll of 0..46; one notch down from 40 reaches 46, not
            // 56.
            parcelScroll = Math.clamp(parcelScroll - (int) Math.signum(vertical) * 16, 0, Math.max(0, 246 - h));
            rebuildWidgets();
            return true;
        }
        if (mode.equals("hub") && mx >= x && mx < x + w && my >= y + 65 && my < y + h - 36) {
            // The left 43 % scrolls the action list by one row, clamped so the last page stays
            // full.
            if (mx < x + w * 0.43) {
                int max = Math.max(0, hubActions().size() - hubVisible());
                hubOffset = Math.clamp(hubOffset - (int) Math.signum(vertical), 0, max); rebuildWidgets();
            }
            else detailOffset = Math.max(0, detailOffset - (int) Math.signum(vertical) * 2);
            return true;
        }
        // Zooms by the raw vertical scroll amount.
        if (overMap(mx, my) && relief != null) { relief.zoom(vertical); return true; }
        return super.mouseScrolled(mx, my, horizontal, vertical);
    }

    /**
     * Releases the map renderer when the screen leaves.
     */
    @Override public void removed() { if (relief != null) relief.close(); super.removed(); }

    private void text(GuiGraphicsExtractor g, String text, int yy) {
        // Text at y + 14 is drawn as the gold title, 78 px narrower to leave room for the corner
        // buttons; other lines are cut to the panel width.
        if (yy == y + 14) ImperialSkin.title(g, font, text, x + 12, yy - 2, w - 78, RoyalTheme.GOLD);
        else g.text(font, font.plainSubstrByWidth(text, w - 24), x + 12, yy, RoyalTheme.INK, false);
    }

    /**
     * The panel, title and mode text are drawn first, then the widgets, then the fade veil and the
     * feedback box, so the last two cover the widgets.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        RoleTheme.frame(g, x, y, w, h,
            data.has("theme") ? data.get("theme").getAsString() : CareerProgress.theme());
        ImperialSkin.crest(g, x + w / 2 - 5, y - 8, 16);
        // Picks the title per mode; any mode not listed falls back to the finances title.
        String s = switch (mode) {
            case "socialInvite" -> data.get("kind").getAsString().equals("ami") ? "AJOUTER UN AMI" : "INVITER DANS MA GUILDE";
            case "lotPrice" -> "MODIFIER LE PRIX DU LOT";
            case "businessName" -> "NOM DE L’ENTREPRISE";
            case "businessInvite" -> "PROPOSER UN EMPLOI";
            case "businessStock" -> "VENTE POUR L’ENTREPRISE";
            case "projectBudget" -> "CONTRAT DU CHANTIER";
            case "projectInvite" -> "INVITER AU CHANTIER";
            case "bankTransfer" -> "VIREMENT BANCAIRE";
            case "resourceArrival" -> "BONNE RÉCOLTE !";
            case "welcome" -> "BIENVENUE SUR VALVATRA";
            case "companyCreate" -> "CRÉER MA COMPAGNIE";
            case "companyInvite" -> "INVITER UN JOUEUR";
            case "founderMoney" -> "FONDS DU FONDATEUR";
            case "salePlatePrice" -> "PRIX DE VENTE";
            case "stockPrice" -> "PRIX DU LOT";
            case "hub" -> data.get("title").getAsString();
            case "deleteTown" -> "SUPPRIMER CE TERRITOIRE";
            case "survey" -> "PUBLIER UNE PARCELLE";
            case "plot" -> "PARCELLE #" + data.get("id").getAsLong();
            case "profile" -> "MON PERSONNAGE";
            case "jobs" -> "MÉTIERS / " + (data.has("roleLabel")
                ? data.get("roleLabel").getAsString() : data.get("rank").getAsString());
            case "map" -> "CARTE / " + data.get("name").getAsString();
            case "leases" -> "MES LOCATIONS";
            case "offer" -> "PROPOSER UNE LOCATION";
            default -> "FINANCES ET TERRITOIRE";
        };
        text(g, s, y + 14);
        if (mode.equals("socialInvite")) text(g, "Pseudo d’un joueur déjà venu sur le serveur", y + 46);
        if (mode.equals("hub") && data.has("subtitle"))
            g.text(font, font.plainSubstrByWidth(data.get("subtitle").getAsString(), w - 90),
                x + 45, y + 38, RoyalTheme.MUTED, false);
        if (mode.equals("resourceArrival")) {
            text(g, "Bienvenue dans le monde Ressources.", y + 52);
            text(g, "Récolte ici les matériaux de tes projets.", y + 70);
            text(g, "Pour revenir au cube de départ :", y + 99);
            text(g, "Clic droit sur le cube violet, ou", y + 117);
            text(g, "Voyages → Retour du portail.", y + 132);
            text(g, "Renouvellement tous les 7 jours.", y + 151);
        } else if (mode.equals("welcome")) {
            if (flag("totemEnabled")) {
                text(g, "Bienvenue dans le royaume, " + data.get("name").getAsString() + " !", y + 46);
                text(g, "1. Suis la lumière jusqu’à l’Hôtel des ventes.", y + 66);
                text(g, "2. Vends tes récoltes et achète ton Totem.", y + 83);
                text(g, "3. Pose-le en terre libre : territoire protégé.", y + 100);
                text(g, "Hors capitale et claims : renouvellement hebdomadaire.", y + 119);
            }
            else if (flag("starter")) {
                text(g, "Tu es Vagabond. Deviens Voyageur !", y + 46);
                text(g, "1. Va dans le monde ressources.", y + 66);
                text(g, "2. Fabrique une hache et une pioche en bois.", y + 83);
                text(g, "3. Livre-les au guide Voyageur, qui te suit.", y + 100);
                text(g, "Récompense : 16 XP → niveau 2 → Voyageur", y + 119);
            } else {
                text(g, "Heureux de te retrouver, " + data.get("name").getAsString() + " !", y + 46);
                text(g, "Construis ton histoire. Fais grandir ton monde.", y + 63);
                String[] labels = {"Villes & villages", "Ressources", "Factions & PvP"};
                String[] notes = {"Bâtir ensemble", "Explorer, récolter", "Terres de Guerre"};
                Item[] icons = {Items.OAK_DOOR, Items.IRON_PICKAXE, Items.IRON_SWORD};
                // Three equal cards with 4 px gaps; a 360 px panel gives cards 109 px wide.
                int cw = (w - 32) / 3;
                for (int i = 0; i < 3; i++) {
                    int cx = x + 12 + i * (cw + 4);
                    PixelSkin.trim(g::fill, cx, y + 83, cw, 48);
                    ImperialSkin.icon(g, (new int[]{1, 3, 6})[i], cx + 5, y + 86, 20);
                    g.text(font, font.plainSubstrByWidth(labels[i], cw - 8), cx + 4, y + 107, RoyalTheme.INK, false);
                    g.text(font, font.plainSubstrByWidth(notes[i], cw - 8), cx + 4, y + 119, RoyalTheme.MUTED, false);
                }
            }
            // Footer line shared by all welcome variants; the non-starter text needs "rank" in the
            // payload.
            text(g, flag("starter") ? "Puis Voyageur : métier et premier terrain"
                : data.get("rank").getAsString() + " · Un monde, mille aventures", y + 211);
        }
        else if (mode.equals("companyCreate") || mode.equals("companyInvite"))
            text(g, mode.equals("companyCreate") ? "Nom · 3 à 24 caractères" : "Pseudo du joueur", y + 46);
        else if (mode.equals("salePlatePrice"))
        {
            text(g, data.get("product").getAsString(), y + 49);
            text(g, "Prix total du lot : 1 à 1 000 000 pièces", y + 119);
        }
        else if (mode.equals("lotPrice")) text(g, "Prix total : 1 à 1 000 000 pièces", y + 51);
        else if (mode.equals("businessName")) text(g, "Nom : 3 à 32 caractères", y + 49);
        else if (mode.equals("businessInvite")) {
            text(g, "Pseudo du joueur (même hors ligne)", y + 49);
            text(g, "Part des ventes après taxes : 1 à 25 %", y + 96);
        } else if (mode.equals("businessStock")) {
            text(g, "Prix total du lot tenu en main", y + 49);
            text(g, "Les objets sont confiés au commerce.", y + 101);
            text(g, "Les revenus suivent les contrats de l’équipe.", y + 118);
        } else if (mode.equals("projectBudget")) {
            text(g, "Nom du projet", y + 51);
            text(g, "Récompense totale en pièces", y + 96);
        } else if (mode.equals("projectInvite")) {
            text(g, "Pseudo du joueur (même hors ligne)", y + 51);
            text(g, "Il devra signer le contrat avant de construire.", y + 102);
        } else if (mode.equals("bankTransfer")) {
            text(g, "Pseudo du destinataire (même hors ligne)", y + 51);
            text(g, "Montant en pièces", y + 97);
        }
        else if (mode.equals("founderMoney")) {
            text(g, "Mon solde : " + data.get("balance").getAsLong() + " pièces", y + 46);
            text(g, "Montant à ajouter (1 à 1 000 000)", y + 70);
            // Shows the credited amount when it is positive and the reserved-use note otherwise.
            text(g, data.get("credited").getAsLong() > 0
                ? "+ " + data.get("credited").getAsLong() + " pièces ajoutées"
                : "Crédit personnel réservé au Fondateur", y + 122);
        }
        else if (mode.equals("profile")) {
            RoyalSurface.avatar(g, x + 18, y + 46, 26);
            ImperialSkin.title(g, font, data.get("name").getAsString(), x + 56, y + 45, w - 74, RoyalTheme.INK);
            g.text(font, data.get("rank").getAsString(), x + 56, y + 61, RoyalTheme.GOLD, false);
            g.fill(x + w / 2, y + 84, x + w / 2 + 1, y + 162, RoyalTheme.EDGE);
            ImperialSkin.icon(g, 4, x + 16, y + 91, 16);
            g.text(font, "Fonction / métier", x + 38, y + 89, RoyalTheme.MUTED, false);
            g.text(font, ImperialSkin.fit(font, data.get("job").getAsString(), w / 2 - 50),
                x + 38, y + 103, RoyalTheme.INK, false);
            g.text(font, "Temps actif", x + 18, y + 127, RoyalTheme.MUTED, false);
            g.text(font, data.get("minutes").getAsLong() + " minutes", x + 18, y + 141, RoyalTheme.INK, false);
        }
        else if (mode.equals("jobs")) drawJobs(g);
        else if (mode.equals("towns")) {
            var a = data.getAsJsonArray("towns");
            if (a.isEmpty()) text(g, "Pose ta charte pour fonder ton village.", y + 59);
            else {
                // index was already wrapped into range by init, so it is used here directly.
                var t = a.get(index).getAsJsonObject();
                text(g, t.get("name").getAsString() + " (#" + t.get("id").getAsLong() + ")", y + 64);
                text(g, "Caisse : " + t.get("coins").getAsLong() + " pièces • " + t.get("size").getAsString(), y + 79);
            }
        } else if (mode.equals("leases")) {
            var a = data.getAsJsonArray("leases");
            if (a.isEmpty()) text(g, "Aucune proposition ou location.", y + 75);
            else {
                var l = a.get(index).getAsJsonObject();
                text(g, "Location #" + l.get("id").getAsLong() + " • " + l.get("status").getAsString(), y + 71);
                text(g, l.get("area").getAsString(), y + 87);
                text(g, "Renouvellement automatique / fonds insuffisants : suspendu", y + 102);
            }
        } else if (mode.equals("survey") || mode.equals("plot")) drawParcel(g);
        else if (mode.equals("offer")) {
            text(g, "Pseudo du Citoyen connecté", y + 44);
            text(g, "Loyer en pièces / 24 h (0 = gratuit)", y + 87);
            text(g, "Zone : " + data.get("zone").getAsString(), y + 130);
        } else if (mode.equals("map")) drawMap(g);
        else if (mode.equals("hub")) drawHubWorkspace(g);
        // Widgets are drawn after the mode text so buttons sit on top of it.
        super.extractRenderState(g, mx, my, dt);
        // Short veil that fades out after the content switches.
        double fade = 1 - (System.nanoTime() - contentChanged) / 120_000_000D;
        // The veil only covers hub and plot content; its alpha starts at 80 and falls linearly,
        // reaching 40 at 60 ms and zero at 120 ms.
        if (fade > 0 && (mode.equals("hub") || mode.equals("plot")))
            g.fill(x + 10, y + 62, x + w - 10, y + h - 36,
                ((int) (Math.min(1, fade) * 80)) << 24 | 0xEEE8D8);
        if (feedbackTicks > 0) {
            // On the map the message sits above the map footer; in the hub it is inset to clear
            // the side buttons.
            int yy = mode.equals("map") ? y + h - 81 : y + 31;
            int xx = mode.equals("hub") ? x + 43 : x + 12;
            int ww = mode.equals("hub") ? w - 86 : w - 24;
            g.fill(xx - 2, yy - 2, xx + ww + 2, yy + 20, RoyalTheme.BACKGROUND);
            int line = 0;
            // At most two wrapped lines are shown; returning on the third is safe because this is
            // the last drawing step.
            for (var t : font.split(Component.literal(feedback), ww)) {
                if (line == 2) return;
                g.text(font, t, xx, yy + line++ * 10, RoyalTheme.ERROR, false);
            }
        }
    }

    /**
     * Returns the job whose id equals selected, falls back to the first job, and returns null only
     * when the list is empty.
     */
    private JsonObject selectedJob() {
        var jobs = data.getAsJsonArray("jobs");
        for (var e : jobs) if (e.getAsJsonObject().get("id").getAsString().equals(selected)) return e.getAsJsonObject();
        return jobs.isEmpty() ? null : jobs.get(0).getAsJsonObject();
    }

    private void initJobs() {
        var jobs = data.getAsJsonArray("jobs");
        // On first entry the highlight starts at the job already chosen.
        if (selected.isEmpty()) selected = data.get("chosen").getAsString();
        var picked = selectedJob();
        // With no jobs at all only a Back button is built.
        if (picked == null) { button("Retour", x + 12, y + h - 28, 90, this::onClose); return; }
        // Syncs selected with the fallback job, so a stale id becomes the first job's id.
        selected = picked.get("id").getAsString();
        // Number of list rows that fit at 25 px each, at least one; h = 250 gives 6.
        int visible = Math.max(1, (h - 100) / 25);
        // Keeps the window full: with 10 jobs and 6 visible the first row is at most 4.
        index = Math.clamp(index, 0, Math.max(0, jobs.size() - visible));
        int listW = Math.min(145, w / 3);
        for (int i = index; i < Math.min(jobs.size(), index + visible); i++) {
            var j = jobs.get(i).getAsJsonObject();
            String id = j.get("id").getAsString();
            addRenderableWidget(new WorkspaceEntry(j.get("name").getAsString(), x + 12,
                y + 53 + (i - index) * 25, listW, 23, id.equals(selected), () -> {
                    selected = id; contentChanged = System.nanoTime(); rebuildWidgets();
                }));
        }
        if (jobs.size() > visible) {
            button("↑", x + 12, y + h - 52, 25, () -> { index = Math.max(0, index - 1); rebuildWidgets(); });
            button("↓", x + 42, y + h - 52, 25, () -> { index = Math.min(jobs.size() - visible, index + 1); rebuildWidgets(); });
        }
        // Founders and required choices can always pick; otherwise the payload must allow it.
        boolean can = flag("founder") || required() || flag("canChoose");
        // Founders test the job at once; others go through a confirmation screen that sends the
        // choice.
        confirm = button(flag("founder") ? "Tester ce métier" : "Choisir ce métier", x + listW + 24, y + h - 52, w - listW - 36,
            () -> {
                if (flag("founder")) send("metier tester " + selected);
                else minecraft.gui.setScreen(new RoyalConfirmScreen(this,
                    "Choisir " + picked.get("name").getAsString() + " ?",
                    "Changement possible après 24 heures. Votre progression est conservée.",
                    () -> send("metier choisir " + selected)));
            });
        // Picking the job already held is disabled.
        confirm.active = can && !selected.equals(data.get("chosen").getAsString());
        // When the choice is required, leaving means disconnecting from the world.
        if (required()) button("Quitter", x + 12, y + h - 28, 90,
            () -> minecraft.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE));
        else button("Retour", x + 12, y + h - 28, 90, this::onClose);
        if (flag("founder")) button("Tester tous les métiers", x + w - 166, y + h - 28, 154, () -> send("metier tester tous"));
    }

    private void drawJobs(GuiGraphicsExtractor g) {
        // The subtitle shows the required-choice note, else the server's change status, else a
        // generic line.
        text(g, required() ? "Choisis un métier · changement après 24 h"
            : data.has("changeStatus") ? data.get("changeStatus").getAsString()
            : "Progression et avantages de chaque métier", y + 37);
        var job = selectedJob();
        if (job == null) return;
        // The detail column starts right of the job list, whose width is min(145, w / 3).
        int xx = x + Math.min(145, w / 3) + 24, ww = x + w - 12 - xx;
        long xp = job.get("xp").getAsLong();
        g.fill(xx - 9, y + 53, xx - 8, y + h - 61, RoyalTheme.EDGE);
        g.text(font, job.get("name").getAsString() + " · niveau " + job.get("level").getAsInt(), xx, y + 56, RoyalTheme.INK, false);
        g.text(font, xp + " XP · " + CareerMath.ceiling(xp) + " au prochain niveau", xx, y + 75, RoyalTheme.MUTED, false);
        g.fill(xx, y + 92, xx + ww, y + 96, RoyalTheme.EDGE);
        // The gold bar is the edge bar scaled by CareerMath.progress for this XP.
        g.fill(xx, y + 92, xx + (int) (ww * CareerMath.progress(xp)), y + 96, RoyalTheme.GOLD);
        // Panels 200 px tall or less show only the name, XP and bar.
        if (h <= 200) return;
        g.text(font, "Bonus actuel : +" + job.get("bonus").getAsLong() + " %", xx, y + 109, RoyalTheme.INK, false);
        // The next level's bonus is shown as the current bonus plus two.
        g.text(font, "Prochain niveau : +" + (job.get("bonus").getAsLong() + 2) + " %", xx, y + 125, RoyalTheme.MUTED, false);
        int yy = y + 144;
        for (var line : font.split(Component.literal(job.get("cents").getAsInt()
            + " centièmes de pièce et " + job.get("gainXp").getAsInt()
            + " XP par action valide en survie."), ww)) {
            // Wrapped lines stop before they would reach the button row.
            if (yy + 10 > y + h - 62) break;
            g.text(font, line, xx, yy, RoyalTheme.MUTED, false);
            yy += 11;
        }
    }

    /**
     * Rows without a section belong to "Aperçu"; the five known sections come first in a fixed
     * order, and any others follow in the order they first appear. Example: Finances, Zeta, Aperçu
     * gives [Aperçu, Finances, Zeta].
     */
    private List<String> hubSections() {
        var sections = new LinkedHashSet<String>();
        for (var e : data.getAsJsonArray("rows")) {
            var r = e.getAsJsonObject();
            sections.add(r.has("section") ? r.get("section").getAsString() : "Aperçu");
        }
        // Guarantees at least one tab, so getFirst in initHubWorkspace has a value to return.
        if (sections.isEmpty()) sections.add("Aperçu");
        var ordered = new ArrayList<String>();
        for (String section : List.of("Aperçu", "Terrains", "Habitants", "Finances", "Équipements"))
            if (sections.remove(section)) ordered.add(section);
        ordered.addAll(sections);
        return ordered;
    }

    /**
     * Rows of the current tab, using the same "Aperçu" default as hubSections.
     */
    private List<JsonObject> hubRows() {
        var out = new ArrayList<JsonObject>();
        for (var e : data.getAsJsonArray("rows")) {
            var r = e.getAsJsonObject();
            if ((r.has("section") ? r.get("section").getAsString() : "Aperçu").equals(hubSection))
                out.add(r);
        }
        return out;
    }

    /**
     * Only rows with a command become list entries; the rest are shown as detail text.
     */
    private List<JsonObject> hubActions() { return hubRows().stream().filter(this::action).toList(); }
    /**
     * List rows of 28 px that fit; h = 280 gives 5, and never fewer than one.
     */
    private int hubVisible() { return Math.max(1, (h - 138) / 28); }
    /**
     * The list occupies the left 43 % of the panel.
     */
    private int hubSplit() { return x + (int) (w * 0.43); }

    private void initHubWorkspace() {
        if (data.has("searchCommand")) {
            // Seeded from the payload only once; after that the typed draft wins across rebuilds.
            if (searchDraft == null) searchDraft = data.get("query").getAsString();
            search = addRenderableWidget(new MarketSearchBox(font, x + 12, y + 48, w - 136, searchDraft));
            search.setResponder(v -> searchDraft = v);
            search.onSubmit(() -> {
                // A new search moves the selection and both scroll positions back to the top.
                detailOffset = 0; hubOffset = 0; hubSelected = 0;
                send(data.get("searchCommand").getAsString() + MarketSearchBox.suffix(searchDraft));
            });
            button("Rechercher", x + w - 118, y + 48, 82, () -> {
                detailOffset = 0; hubOffset = 0; hubSelected = 0;
                send(data.get("searchCommand").getAsString() + MarketSearchBox.suffix(searchDraft));
            });
            // Sends the command without a query suffix, clearing the search.
            button("×", x + w - 32, y + 48, 20, () -> {
                detailOffset = 0; hubOffset = 0; hubSelected = 0;
                send(data.get("searchCommand").getAsString());
            });
        }
        var sections = hubSections();
        // A tab that no longer exists falls back to the first one.
        if (!sections.contains(hubSection)) hubSection = sections.getFirst();
        // Tab width from the sections count; with w = 500 and 4 sections each tab is 119 px.
        int tw = (w - 24) / sections.size();
        // A single section gets no tab buttons.
        for (int i = 0; sections.size() > 1 && i < sections.size(); i++) {
            String name = sections.get(i);
            var b = button(name, x + 12 + i * tw, y + 48, tw - 3, () -> {
                hubSection = name; detailOffset = 0; hubOffset = 0; hubSelected = 0; contentChanged = System.nanoTime(); rebuildWidgets();
            });
            // The current tab is shown as a disabled button.
            b.active = !name.equals(hubSection);
        }
        var actions = hubActions();
        // Clamps selection and offset to the current actions, since the tab or the payload may
        // have changed since they were set.
        hubSelected = Math.clamp(hubSelected, 0, Math.max(0, actions.size() - 1));
        hubOffset = Math.clamp(hubOffset, 0, Math.max(0, actions.size() - hubVisible()));
        for (int i = hubOffset; i < Math.min(actions.size(), hubOffset + hubVisible()); i++) {
            int n = i;
            var row = actions.get(i);
            addRenderableWidget(new WorkspaceEntry(row.get("title").getAsString(), x + 12,
                y + 82 + (i - hubOffset) * 28, hubSplit() - x - 22, 25, n == hubSelected, () -> {
                    hubSelected = n; detailOffset = 0; contentChanged = System.nanoTime(); rebuildWidgets();
                }));
        }
        if (!actions.isEmpty()) {
            // The selected action gets a wide button in the right column whose label is fitted to
            // that width.
            var row = actions.get(hubSelected);
            String cmd = row.get("command").getAsString(), label = row.get("title").getAsString();
            var b = button(ImperialSkin.fit(font, label, w - (hubSplit() - x) - 28), hubSplit() + 12,
                y + h - 56, w - (hubSplit() - x) - 24, () -> send(cmd));
            // Rows without "enabled" are enabled.
            b.active = !row.has("enabled") || row.get("enabled").getAsBoolean();
        }
        if (actions.size() > hubVisible()) {
            button("↑", x + 12, y + h - 56, 24, () -> { hubOffset = Math.max(0, hubOffset - 1); rebuildWidgets(); });
            // The down arrow stops when the last action is on the bottom row.
            button("↓", x + 40, y + h - 56, 24, () -> { hubOffset = Math.min(actions.size() - hubVisible(), hubOffset + 1); rebuildWidgets(); });
        }
        // The payload may rename the Back button.
        button(data.has("backLabel") ? data.get("backLabel").getAsString() : "Retour", x + 12, y + h - 28, 82, this::onClose);
    }

    /**
     * Collects the selected action's title and hint, then every non-action row of the tab, with a
     * blank line after each block.
     */
    private List<FormattedCharSequence> hubDetailLines(int wrap) {
        var lines = new ArrayList<FormattedCharSequence>();
        var actions = hubActions();
        if (!actions.isEmpty()) {
            var row = actions.get(hubSelected);
            lines.addAll(font.split(Component.literal(row.get("title").getAsString()), wrap));
            lines.addAll(font.split(Component.literal(row.get("hint").getAsString()), wrap));
            lines.add(FormattedCharSequence.EMPTY);
        }
        for (var row : hubRows()) if (!action(row)) {
            lines.addAll(font.split(Component.literal(row.get("title").getAsString()), wrap));
            lines.addAll(font.split(Component.literal(row.get("hint").getAsString()), wrap));
            lines.add(FormattedCharSequence.EMPTY);
        }
        return lines;
    }

    private void drawHubWorkspace(GuiGraphicsExtractor g) {
        boolean hasActions = !hubActions().isEmpty();
        // Without actions the detail text starts at the panel edge instead of the split.
        int split = hasActions ? hubSplit() : x, xx = split + 12;
        int wrap = x + w - 14 - xx;
        g.fill(split, y + 78, split + 1, y + h - 64, RoyalTheme.EDGE);
        var actions = hubActions();
        if (!actions.isEmpty()) {
            String label = (actions.get(hubSelected).get("title").getAsString() + " "
                + actions.get(hubSelected).get("command").getAsString()).toLowerCase(Locale.ROOT);
            // Picks an icon from keywords in the selected action's title and command; the first
            // matching group wins, and no match draws no icon.
            int icon = label.contains("survie") || label.contains("ressource")
                || label.contains("voyag") ? 3
                : label.contains("guerre") || label.contains("pvp") ? 6
                : label.contains("donjon") || label.contains("quête") ? 4 : -1;
            if (icon >= 0) {
                ImperialSkin.icon(g, icon, x + w - 38, y + 81, 24);
                // The icon takes 30 px off the text width.
                wrap -= 30;
            }
        }
        var lines = hubDetailLines(wrap);
        // 12 px lines that fit; h = 280 gives 10.
        int visible = Math.max(1, (h - 152) / 12);
        // Keeps the scroll within the text, which also bounds the value set by mouseScrolled.
        detailOffset = Math.clamp(detailOffset, 0, Math.max(0, lines.size() - visible));
        for (int i = detailOffset; i < Math.min(lines.size(), detailOffset + visible); i++)
            g.text(font, lines.get(i), xx, y + 84 + (i - detailOffset) * 12,
                i == 0 ? RoyalTheme.INK : RoyalTheme.MUTED, false);
        if (lines.size() > visible)
            g.text(font, "Molette : lire la suite", xx, y + h - 70, RoyalTheme.MUTED, false);
        if (hasActions)
            g.text(font, hubActions().size() + " rubriques", x + 12, y + 71, RoyalTheme.MUTED, false);
    }

    /**
     * Parcels without an area count as 1 m², so the per-m² price equals the total.
     */
    private long parcelArea() { return data.has("area") ? data.get("area").getAsLong() : 1; }

    /**
     * Suggested price per m²: 12 for sale, 0.3125 inside the capital and 0.25 elsewhere for rent.
     * A plot rented per "24 h" divides the weekly rate by 7 to four places, so 0.25 becomes
     * 0.0357.
     */
    private BigDecimal suggestedRate() {
        BigDecimal rate = new BigDecimal(parcelSale ? "12" : flag("capital") ? "0.3125" : "0.25");
        return !parcelSale && mode.equals("plot") && data.has("period")
            && data.get("period").getAsString().equals("24 h")
            ? rate.divide(BigDecimal.valueOf(7), 4, RoundingMode.HALF_UP) : rate;
    }

    /**
     * Strips trailing zeros and avoids exponent notation, so 12.0000 prints as "12".
     */
    private String decimal(BigDecimal number) { return number.stripTrailingZeros().toPlainString(); }

    /**
     * Accepts a whole number from 0 to 1 000 000; "1.5" fails the scale test, and "1e3" passes it
     * but fails parseLong, which lands in the catch.
     */
    private boolean validPrice() {
        try { return new BigDecimal(value.getValue()).scale() <= 0
            && Long.parseLong(value.getValue()) >= 0 && Long.parseLong(value.getValue()) <= 1_000_000; }
        catch (Exception e) { return false; }
    }

    /**
     * Keeps the total and per-m² boxes in step, one box driving the other.
     */
    private void syncPrice(boolean fromUnit) {
        // Writing one box fires the other box's responder; the flag stops that echo from syncing
        // back.
        if (priceSync) return;
        priceSync = true;
        try {
            if (fromUnit) {
                // A comma is accepted as the decimal separator.
                var rate = new BigDecimal(unitPrice.getValue().replace(',', '.'));
                if (rate.signum() < 0) throw new IllegalArgumentException();
                // Total = rate × area rounded half up; 0.25 × 130 = 32.5 gives 33.
                var total = rate.multiply(BigDecimal.valueOf(parcelArea()))
                    .setScale(0, RoundingMode.HALF_UP);
                // A negative rate, a total above 1 000 000 or unparsable text goes to the catch,
                // which disables confirm and leaves the total unchanged.
                if (total.compareTo(BigDecimal.valueOf(1_000_000)) > 0) throw new IllegalArgumentException();
                value.setValue(total.toPlainString());
            } else if (validPrice())
                unitPrice.setValue(decimal(new BigDecimal(value.getValue())
                        .divide(BigDecimal.valueOf(parcelArea()), 4, RoundingMode.HALF_UP)));
            if (confirm != null) confirm.active = validPrice();
        } catch (Exception e) {
            if (confirm != null) confirm.active = false;
        } finally { priceSync = false; }
    }

    private void initParcel() {
        // Clamps the scroll again in case the panel height changed.
        parcelScroll = Math.clamp(parcelScroll, 0, Math.max(0, 246 - h));
        boolean survey = mode.equals("survey");
        // Surveys always show the pricing form; plots show it only to managers while available.
        boolean manager = survey || flag("manager") && flag("available");
        // The sale flag is read from the payload only when the form is built fresh.
        if (value == null) parcelSale = flag("sale");
        // The first build shows the payload's "rent"; later builds keep the edited total.
        String old = value == null ? data.get("rent").getAsString() : value.getValue();
        String id = data.has("id") ? data.get("id").getAsString() : "";
        if (manager) {
            parcelBody = true;
            if (survey) {
                // The toggle writes the flag into the payload because clearing value makes init
                // read it from there again. After the rebuild, unitPrice holds the new box, and
                // setting the suggested rate fills the total through syncPrice.
                button(parcelSale ? "● Achat" : "Achat", x + 12, y + 55, (w - 30) / 2, () -> {
                    parcelSale = true;
                    data.addProperty("sale", true);
                    value = null; unitPrice = null; rebuildWidgets(); unitPrice.setValue(decimal(suggestedRate()));
                });
                button(!parcelSale ? "● Location / semaine" : "Location / semaine", x + 18 + (w - 30) / 2, y + 55, (w - 30) / 2, () -> {
                    parcelSale = false;
                    data.addProperty("sale", false);
                    value = null; unitPrice = null; rebuildWidgets(); unitPrice.setValue(decimal(suggestedRate()));
                });
            }
            // The edit boxes are placed by hand with the scroll offset, since only button()
            // applies it automatically.
            value = addRenderableWidget(new RoyalEditBox(font, x + 12, y + 92 - parcelScroll, (w - 34) / 2, 20, Component.literal("Prix total")));
            value.setMaxLength(7); value.setValue(old);
            unitPrice = addRenderableWidget(new RoyalEditBox(font, x + 22 + (w - 34) / 2, y + 92 - parcelScroll, (w - 34) / 2, 20, Component.literal("Prix au mètre carré")));
            // The rate box starts from old divided by the area, or empty if the total is not
            // valid.
            unitPrice.setMaxLength(12); unitPrice.setValue(validPrice() ? decimal(new BigDecimal(old).divide(BigDecimal.valueOf(parcelArea()), 4, RoundingMode.HALF_UP)) : "");
            // Like scrolled buttons, each box is shown only when fully inside the body.
            value.visible = value.getY() >= y + 38 && value.getY() + 20 <= y + h - 58;
            unitPrice.visible = unitPrice.getY() >= y + 38 && unitPrice.getY() + 20 <= y + h - 58;
            // The confirm button sits in the fixed footer, so it is built outside the scroll.
            parcelBody = false;
            confirm = button(survey ? "Publier la parcelle" : "Enregistrer le prix", x + 12, y + h - 54, w - 24,
                () -> send(survey ? "mairie " + (parcelSale ? "publier " : "publier-location ") + value.getValue()
                    : "mairie loyer " + id + " " + value.getValue()));
            confirm.active = validPrice();
            // Responders are attached after both boxes are filled, so the initial values do not
            // trigger a sync.
            value.setResponder(v -> syncPrice(false)); unitPrice.setResponder(v -> syncPrice(true));
            // The suggested-price button scrolls with the body.
            parcelBody = true;
            button("Appliquer le prix conseillé", x + 12, y + 120, w - 24, () -> unitPrice.setValue(decimal(suggestedRate())));
            parcelBody = false;
            // Only the plot form gets reclaim, type switch and delete controls.
            if (!survey) {
                button("Bornage", x + 154, y + h - 28, 76, () -> { send("mairie reprendre " + id); minecraft.gui.setScreen(null); });
                button(parcelSale ? "Passer en location" : "Passer en vente", x + 236, y + h - 28, 100, () -> send("mairie type-parcelle " + id));
                button("Supprimer", x + w - 85, y + 32, 73, () -> minecraft.gui.setScreen(new RoyalConfirmScreen(this,
                    "Supprimer la parcelle ?", "La pancarte sera retirée. Les constructions restent intactes.",
                    () -> send("mairie supprimer-parcelle " + id))));
            }
        } else if (flag("available"))
            button(parcelSale ? "Acheter cette parcelle" : "Louer cette parcelle", x + 12, y + h - 54, w - 24,
                () -> minecraft.gui.setScreen(new RoyalConfirmScreen(this,
                    parcelSale ? "Confirmer l’achat" : "Confirmer la location",
                    data.get("rent").getAsString() + " pièces"
                        + (parcelSale ? " · taxe foncière : " + data.get("propertyTax").getAsInt() + " % / 7 jours"
                            : " / " + (data.has("period") ? data.get("period").getAsString() : "24 h"))
                        + (data.has("joinCommunity") && !data.get("joinCommunity").getAsString().isBlank()
                            ? " · " + data.get("joinCommunity").getAsString() : ""),
                    () -> send("mairie louer-parcelle " + id + " " + data.get("rent").getAsString()))));
        parcelBody = false;
        // In a survey the first button closes the UI to continue the survey; otherwise it goes
        // back.
        button(survey ? "Continuer le bornage" : "Retour", x + 12, y + h - 28, 130, () -> {
            if (survey) minecraft.gui.setScreen(null); else onClose();
        });
        // A map shortcut is offered only to visitors of a plot.
        if (!survey && !manager)
            button("Carte", x + w - 92, y + h - 28, 80, () -> send("mairie carte " + data.get("town").getAsString()));
    }

    /**
     * Applies the scroll and skips text that does not fit fully inside the body.
     */
    private void parcelText(GuiGraphicsExtractor g, String text, int yy) {
        yy -= parcelScroll;
        if (yy >= y + 38 && yy + 10 <= y + h - 58) text(g, text, yy);
    }

    private void drawParcel(GuiGraphicsExtractor g) {
        // A scrollbar is drawn only when the panel is shorter than the 246 px of content.
        if (h < 246) {
            int top = y + 38, bottom = y + h - 58;
            g.fill(x + w - 7, top, x + w - 5, bottom, 0x338C743F);
            int thumb = Math.max(10, (bottom - top) / 2);
            // The thumb is half the track, at least 10 px, and moves with the scroll. Example: h =
            // 200 gives a 104 px track, a 52 px thumb and a scroll range of 46, so a scroll of 23
            // puts the thumb 26 px down.
            int at = top + (bottom - top - thumb) * parcelScroll / Math.max(1, 246 - h);
            g.fill(x + w - 7, at, x + w - 5, at + thumb, RoyalTheme.GOLD);
        }
        boolean survey = mode.equals("survey");
        boolean manager = survey || flag("manager") && flag("available");
        parcelText(g, data.get("size").getAsString() + " · " + (flag("capital") ? "Capitale" : "Hors capitale"), y + 43);
        if (manager) {
            if (!survey) parcelText(g, parcelSale ? "Vente · terrain disponible"
                : "Location · montant pour " + (data.has("period") ? data.get("period").getAsString() : "7 jours"), y + 57);
            // Both column labels share one line and are shown or hidden together.
            if (y + 80 - parcelScroll >= y + 38 && y + 90 - parcelScroll <= y + h - 58) {
                g.text(font, "Montant total · pièces", x + 12, y + 80 - parcelScroll, RoyalTheme.MUTED, false);
                g.text(font, "Tarif · pièces / m²", x + 22 + (w - 34) / 2, y + 80 - parcelScroll, RoyalTheme.MUTED, false);
            }
            parcelText(g, "Conseillé : " + decimal(suggestedRate()) + " / m²"
                + (parcelSale ? "" : " / " + (mode.equals("plot") && data.has("period")
                    ? data.get("period").getAsString() : "7 jours")), y + 148);
            if (survey) parcelText(g, "Contour conservé · aucun aplanissement", y + 160);
        } else {
            String amount = data.get("rent").getAsString();
            parcelText(g, amount + " pièces" + (parcelSale ? " à l’achat"
                : " / " + (data.has("period") ? data.get("period").getAsString() : "24 h")), y + 78);
            // Visitors see the per-m² price computed from the payload amount to four places.
            parcelText(g, decimal(new BigDecimal(amount).divide(BigDecimal.valueOf(parcelArea()), 4, RoundingMode.HALF_UP))
                + " pièces / m²", y + 99);
            parcelText(g, parcelSale ? "Propriété permanente" : "Renouvellement automatique · résiliation possible", y + 124);
        }
        if (parcelSale) {
            String tax = data.has("propertyTax") ? data.get("propertyTax").getAsString() : "0";
            // For managers a valid typed total drives the tax preview; otherwise the payload
            // amount does.
            String base = manager && validPrice() ? value.getValue() : data.get("rent").getAsString();
            // Tax = base × rate / 100; 500 coins at 3 % gives 15.
            String amount = decimal(new BigDecimal(base).multiply(new BigDecimal(tax))
                .divide(BigDecimal.valueOf(100)));
            parcelText(g, "Taxe foncière : " + tax + " % · " + amount + " pièces / 7 jours",
                survey ? y + 174 : manager ? y + 162 : y + 147);
        } else if (!manager) parcelText(g, "Loyer reversé à la trésorerie selon les règles existantes", y + 147);
    }

    /**
     * Draws the title lines, then the hint lines, 10 px apart from the given top.
     */
    private void drawHubText(GuiGraphicsExtractor g, JsonObject row, int xx, int yy, int wrap) {
        int line = yy;
        for (var t : font.split(Component.literal(row.get("title").getAsString()), wrap)) {
            g.text(font, t, xx, line, RoyalTheme.INK, false); line += 10;
        }
        for (var t : font.split(Component.literal(row.get("hint").getAsString()), wrap)) {
            g.text(font, t, xx, line, RoyalTheme.MUTED, false); line += 10;
        }
    }

    /**
     * Side-panel lines are fitted to 148 px and dropped when they would reach the area above the
     * footer buttons.
     */
    private void mapText(GuiGraphicsExtractor g, String label, int xx, int yy, int color) {
        if (yy + 10 < y + h - 89) g.text(font, ImperialSkin.fit(font, label, 148), xx, yy, color, false);
    }

    private void drawMap(GuiGraphicsExtractor g) {
        // The map fills the rectangle tested by overMap.
        relief.draw(g, x + 12, y + 63, mapWidth(), h - 121);
        int dx = x + w - 160;
        g.fill(dx - 8, y + 63, dx - 7, y + h - 62, RoyalTheme.EDGE);
        var parcel = selectedParcel();
        if (parcel != null) {
            mapText(g, "Parcelle #" + parcel.get(5).getAsLong(), dx, y + 70, RoyalTheme.INK);
            String status = parcel.get(4).getAsString();
            // Any status other than AVAILABLE or SOLD is shown as rented.
            mapText(g, status.equals("AVAILABLE") ? "Disponible" : status.equals("SOLD") ? "Propriété privée" : "Louée", dx, y + 88, RoyalTheme.MUTED);
            // Price details come from an optional object at element 7 of the parcel array.
            if (parcel.size() > 7) {
                var info = parcel.get(7).getAsJsonObject();
                mapText(g, info.get("area").getAsLong() + " m²", dx, y + 107, RoyalTheme.INK);
                mapText(g, info.get("price").getAsLong() + " pièces", dx, y + 123, RoyalTheme.GOLD);
                mapText(g, info.get("sale").getAsBoolean() ? "Achat" : "Location / " + info.get("period").getAsString(), dx, y + 139, RoyalTheme.MUTED);
                mapText(g, info.get("sale").getAsBoolean() ? "Taxe : " + info.get("tax").getAsInt() + " % / 7 j" : "Renouvellement automatique", dx, y + 155, RoyalTheme.MUTED);
            }
        } else mapText(g, "Sélectionne une parcelle", dx, y + 75, RoyalTheme.MUTED);
        text(g, "Molette : zoom · clic droit : déplacer · clic : détails", y + 54);
        // A partial map shows a notice instead of the renderer's status line.
        text(g, flag("partialMap")
            ? "Aperçu limité · les autres parcelles restent accessibles par leur pancarte"
            : relief.status() + " · gris : inconnu", y + h - 58);
    }

    /**
     * Welcome panels either open the job choice or close the UI; a required job choice ignores
     * closing; anything else returns to the parent.
     */
    @Override public void onClose() {
        if (mode.equals("welcome")) {
            if (flag("chooseJob")) send("metier");
            else minecraft.gui.setScreen(null);
            return;
        }
        if (!required()) {
            minecraft.gui.setScreen(parent);
            // The expectation is queued before the command goes out, so the reply can be matched
            // against the parent's key in feedback.
            if (parent instanceof CivicScreen c && c.data.has("refresh")) {
                expectRefresh(c);
                send(c.data.get("refresh").getAsString());
            }
        }
    }
    /**
     * Escape is blocked while a job choice is required.
     */
    @Override public boolean shouldCloseOnEsc() { return !required(); }
    /**
     * The game keeps running while the panel is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Card button that runs a row's command and shows its hint and a keyword-chosen icon.
     */
    private final class HubCard extends Button {
        private final String hint;
        private final int icon;
        HubCard(JsonObject row, int xx, int yy, int ww, int hh) {
            super(xx, yy, ww, hh, Component.literal(row.get("title").getAsString()),
                b -> send(row.get("command").getAsString()), DEFAULT_NARRATION);
            hint = row.get("hint").getAsString();
            // Icon chosen from keywords in the title and command.
            var t = (getMessage().getString() + " " + row.get("command").getAsString()).toLowerCase(Locale.ROOT);
            // The keyword groups are tested in this order and the first match wins; no match gives
            // 0.
            icon = t.contains("quêt") || t.contains("quete") || t.contains("donjon") ? 4
                : t.contains("banque") || t.contains("taxe") || t.contains("financ") || t.contains("vente") ? 2
                : t.contains("garde") || t.contains("chevalier") || t.contains("guerre") ? 6
                : t.contains("ami") || t.contains("guilde") || t.contains("joueur") ? 5
                : t.contains("voyag") || t.contains("portail") || t.contains("survie") ? 3
                : t.contains("ville") || t.contains("territ") || t.contains("chantier") || t.contains("parcelle") ? 1 : 0;
        }
        @Override protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float dt) {
            int xx = getX(), yy = getY(), ww = getWidth();
            // Inactive cards are drawn without hover highlight and with a greyed title.
            RoyalSurface.card(g, xx, yy, ww, getHeight(), active && isHoveredOrFocused(), false, active);
            int line = yy + 6;
            for (var t : font.split(Component.literal(getMessage().getString()), ww - 28)) {
                g.text(font, t, xx + 10, line, active ? RoyalTheme.INK : RoyalTheme.DISABLED, false); line += 10;
            }
            for (var t : font.split(Component.literal(hint), ww - 28)) {
                g.text(font, t, xx + 10, line, RoyalTheme.MUTED, false); line += 10;
            }
            // The arrow marks a card that can be clicked.
            if (active) g.text(font, "›", xx + ww - 12, yy + (getHeight() - 9) / 2, RoyalTheme.GOLD, false);
        }
    }

    /**
     * List entry that highlights when selected and shows the full label as a tooltip.
     */
    private final class WorkspaceEntry extends Button {
        final boolean selectedEntry;
        WorkspaceEntry(String label, int xx, int yy, int ww, int hh, boolean selectedEntry, Runnable action) {
            super(xx, yy, ww, hh, Component.literal(label), b -> action.run(), DEFAULT_NARRATION);
            this.selectedEntry = selectedEntry;
            setTooltip(Tooltip.create(ImperialTypography.body(label)));
        }
        @Override protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float dt) {
            int xx = getX(), yy = getY(), ww = getWidth();
            if (selectedEntry || isHoveredOrFocused())
                g.fill(xx, yy, xx + ww, yy + getHeight(), selectedEntry ? 0x35AD8543 : 0x188C743F);
            if (selectedEntry) g.fill(xx, yy + 3, xx + 2, yy + getHeight() - 3, RoyalTheme.GOLD);
            var lines = font.split(getMessage(), ww - 15);
            // Shows at most two wrapped lines, centered vertically; in a 23 px entry two lines
            // start 1 px from the top.
            int n = Math.min(2, lines.size());
            for (int i = 0; i < n; i++)
                g.text(font, lines.get(i), xx + 7, yy + (getHeight() - n * 10) / 2 + i * 10,
                    selectedEntry ? RoyalTheme.INK : RoyalTheme.MUTED, false);
        }
    }
}
