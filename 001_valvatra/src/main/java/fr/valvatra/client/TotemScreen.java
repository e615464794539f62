/*
 * Shows one JSON payload from the server as a Minecraft screen, in one of four modes chosen by its
 * keys: a shop for buying a founding totem or selling resources, a founding form, a public
 * overview, or a tabbed management panel. Each button turns into a "valvatra totem …" command sent
 * over the player's connection, and the server's JSON reply goes through receive, which builds a
 * fresh TotemScreen that copies the UI cursors from the old one. init builds the widgets for the
 * current mode and tab, and extractRenderState draws the text for the same mode and tab. The two
 * therefore must branch on the same conditions. Button callbacks change fields such as tab,
 * selected or roleMask and then call rebuildWidgets, which runs init again.
 */
package fr.valvatra.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Écran du Totem de territoire. */
public final class TotemScreen extends Screen {
    /**
     * Every reader helper (str, num, flag, rows, permit) reads this object. A refresh replaces the
     * whole screen rather than changing this object.
     */
    private final JsonObject data;
    /**
     * Screen that onClose returns to; see the constructor for how it is chosen across refreshes.
     */
    private final Screen parent;
    /**
     * Panel bounds set in init and reused by extractRenderState and the content helpers.
     */
    private int x;
    private int y;
    private int w;
    private int h;
    /**
     * Width of the tab column. contentLeft and contentWidth subtract it in management mode.
     */
    private int navWidth;
    /**
     * Index into TABS and also the branch number used in init and extractRenderState; NavEntry
     * sets it.
     */
    private int tab;
    /**
     * Shared by the member list on tab 2 and the relation picker on tab 7. NavEntry resets it to 0
     * because its meaning changes between tabs, and init clamps it before any get.
     */
    private int selected;
    /**
     * Grade cursor for both inviting and assigning on tab 2. It is only ever incremented, and
     * every read reduces it with floorMod against the roles count.
     */
    private int roleIndex;
    /**
     * Page of permission checkboxes on tab 3; init clamps it to the last page.
     */
    private int permissionPage;
    /**
     * Bit i stands for PERMS[i]. It is loaded from a role's "mask", toggled by the checkboxes and
     * sent as a decimal number. Unlike tab, it is not copied on refresh.
     */
    private long roleMask;
    /**
     * -1 means a new grade is being created. Any other value indexes editableRoles(), not the full
     * "roles" array, so the two orders must not be mixed.
     */
    private int editRole = -1;
    /**
     * Index into ROLE_COLORS and COLOR_NAMES, which match position by position (15 entries each).
     */
    private int colorIndex;
    /**
     * Colour keys sent in the grade command; COLOR_NAMES holds the label shown for the same index.
     */
    private static final String[] ROLE_COLORS = {
        "WHITE", "GRAY", "DARK_GRAY", "GOLD", "YELLOW", "GREEN", "DARK_GREEN", "AQUA",
        "DARK_AQUA", "BLUE", "DARK_BLUE", "LIGHT_PURPLE", "DARK_PURPLE", "RED", "DARK_RED"
    };
    private static final String[] COLOR_NAMES = {
        "Blanc", "Gris", "Gris sombre", "Or", "Jaune", "Vert", "Vert sombre", "Turquoise",
        "Cyan", "Bleu", "Bleu sombre", "Rose", "Violet", "Rouge", "Bordeaux"
    };
    /**
     * Drawn under the panel when it is not empty. It is set by local input checks or by a server
     * "error" payload, and only a tab switch or a new screen clears it.
     */
    private String error = "";
    /**
     * The three edit boxes are rebuilt on every init and change meaning by context: name holds the
     * community name, invite nickname, grade name or home tax; amount holds a quantity or sum;
     * second holds the commerce tax.
     */
    private EditBox name;
    private EditBox amount;
    private EditBox second;
    /**
     * Founding choice between VILLAGE and FREE_GROUP. Its buttons do not rebuild the widgets,
     * because the description is read from this field on every frame.
     */
    private boolean free;
    /**
     * Which side of the shop is shown; copied across refreshes so the server reply to "hotel"
     * stays on the sales side.
     */
    private boolean sales;
    /**
     * Created the first time tab 1 is built and kept across rebuilds, so zoom survives button
     * clicks; removed() closes it.
     */
    private CityRelief map;
    /**
     * Position is the tab number: 0 overview through 9 settings. The nav loop skips some positions
     * but keeps their numbers.
     */
    private static final String[] TABS = {
        "Aperçu", "Territoire", "Membres", "Grades", "Évolution",
        "Parcelles", "Trésor", "Diplomatie", "Gardes", "Réglages"
    };
    /**
     * Position i is bit i of roleMask. permit compares these names with the server list, and
     * LABELS gives the matching checkbox text (14 entries each).
     */
    private static final String[] PERMS = {
        "INVITE", "EXPEL", "BUILD", "TERRITORY", "EXPAND", "PARCELS", "SELL_RENT", "TREASURY",
        "GUARDS", "FORTIFICATIONS", "DIPLOMACY", "EMBLEM", "ROLES", "ASSIGN_ROLES"
    };
    private static final String[] LABELS = {
        "Inviter", "Expulser", "Construire", "Gérer le territoire", "Agrandir", "Gérer les parcelles",
        "Vendre / louer", "Gérer le trésor", "Gérer les gardes", "Fortifications",
        "Diplomatie", "Blason", "Créer les grades", "Attribuer les grades"
    };

    /** Ouvre l’écran à partir des données JSON reçues, ou y affiche un message d’erreur. */
    public static boolean receive(String json) {
        // A malformed string makes the parser throw, and a payload without "mode" fails on the
        // next line, so callers must pass a JSON object that has a mode.
        JsonObject d = JsonParser.parseString(json).getAsJsonObject();
        Minecraft mc = Minecraft.getInstance();
        String mode = d.get("mode").getAsString();
        // An error payload only updates the message of an already open totem screen. Otherwise it
        // falls through and returns false below because its mode is not "totem".
        if (mode.equals("error") && mc.gui.screen() instanceof TotemScreen screen) {
            screen.error = d.get("message").getAsString();
            return true;
        }
        // Returns false for any other mode so the caller knows the payload was not used here.
        if (!mode.equals("totem")) return false;
        // Passing the current screen lets the constructor copy the cursors and inherit the parent.
        mc.gui.setScreen(new TotemScreen(mc.gui.screen(), d));
        return true;
    }

    public TotemScreen(Screen previous, JsonObject d) {
        super(Component.literal("Totem du territoire"));
        this.data = d;
        // When refreshing over another totem screen, its parent is taken instead of the old
        // screen, so any number of refreshes still closes back to the screen that was open before
        // the first totem screen.
        this.parent = previous instanceof TotemScreen old ? old.parent : previous;
        // On a refresh, the tab, list selection and grade cursor carry over so the player stays in
        // place. The shop view stays on the side that was shown.
        if (previous instanceof TotemScreen prev) {
            this.tab = prev.tab;
            this.selected = prev.selected;
            this.roleIndex = prev.roleIndex;
            this.sales = prev.sales;
        }
    }

    private boolean shop() { return data.has("shop"); }
    private boolean placement() { return data.has("placement"); }
    /**
     * Missing keys read as "" and 0, so drawing and command building work with partial payloads; a
     * present but non-numeric value still makes num throw.
     */
    private String str(String key) { return data.has(key) ? data.get(key).getAsString() : ""; }
    private long num(String key) { return data.has(key) ? data.get(key).getAsLong() : 0L; }
    /**
     * True only when the server's "permissions" array holds exactly this name. With no array,
     * every permission-gated button is disabled.
     */
    private boolean permit(String key) {
        return data.has("permissions") && data.getAsJsonArray("permissions").asList().stream()
            .anyMatch(v -> v.getAsString().equals(key));
    }

    /**
     * The command is sent without a leading slash. When no player exists, the action is dropped
     * without any message.
     */
    private void send(String action) {
        if (minecraft.player != null) minecraft.player.connection.sendCommand("valvatra totem " + action);
    }

    /**
     * Appends the community id after the verb; for example action("ouvrir") sends "valvatra totem
     * ouvrir <id>", which also serves as the refresh request.
     */
    private void action(String verb) { send(verb + " " + str("id")); }

    /**
     * The label is shortened to the width minus 12 px of padding, and the full title goes into a
     * tooltip so a cut label can still be read. Callers may replace the tooltip afterwards, as the
     * shop and overview do.
     */
    private Button button(String title, int xx, int yy, int ww, Runnable runnable) {
        Button b = addRenderableWidget(Button.builder(ImperialTypography.body(ImperialSkin.fit(ImperialTypography.font(minecraft.font), title, ww - 12)),
            v -> runnable.run()).bounds(xx, yy, ww, 20).build());
        b.setTooltip(Tooltip.create(ImperialTypography.body(title)));
        return b;
    }

    /**
     * The command is sent only if the player confirms in the child screen, which gets this screen
     * as its parent.
     */
    private void confirm(String title, String detail, String command) {
        minecraft.gui.setScreen(new RoyalConfirmScreen(this, title, detail, () -> send(command)));
    }

    /**
     * The box is recreated on each init, so any typed text is lost on rebuild unless the caller
     * saves and restores it, as the grade tab does.
     */
    private EditBox input(String title, int xx, int yy, int ww, int max) {
        RoyalEditBox box = addRenderableWidget(new RoyalEditBox(ImperialTypography.font(minecraft.font),
            xx, yy, ww, 20, Component.literal(title)));
        box.setMaxLength(max);
        return box;
    }

    /**
     * An empty array stands in for a missing key, so later loops and isEmpty checks need no null
     * test.
     */
    private JsonArray rows(String key) { return data.has(key) ? data.getAsJsonArray(key) : new JsonArray(); }
    private boolean publicOverview() { return flag("publicOverview"); }

    /**
     * Keeps roles that have no "canEdit" key or whose value is true. Roles whose value is JSON
     * null or false are dropped, so result indices may differ from "roles" indices.
     */
    private JsonArray editableRoles() {
        JsonArray result = new JsonArray();
        for (JsonElement value : rows("roles")) {
            JsonObject role = value.getAsJsonObject();
            if (!role.has("canEdit") || !role.get("canEdit").isJsonNull() && role.get("canEdit").getAsBoolean()) {
                result.add(value);
            }
        }
        return result;
    }

    @Override
    protected void init() {
        // Leaves at least an 8 px margin on each side; for example a 500×300 window gives a
        // 484×284 panel.
        w = Math.min(700, width - 16);
        h = Math.min(380, height - 16);
        // For example w = 700 gives 140, clamped to 132, while w = 484 gives 96, raised to 100.
        navWidth = Math.clamp(w / 5, 100, 132);
        x = (width - w) / 2;
        y = (height - h) / 2;
        // Added first because every mode keeps it.
        button("Fermer", x + 12, y + h - 30, 68, this::onClose);

        // Shop mode has no tabs and returns early; contentLeft and contentWidth also drop the nav
        // column here.
        if (shop()) {
            // The button of the side already shown is disabled. Going back to founding only
            // rebuilds locally, while the sales button asks the server with "hotel" and relies on
            // the carried-over sales flag in the reply.
            button("Fonder une communauté", x + 24, y + 39, (w - 56) / 2, () -> {
                sales = false;
                rebuildWidgets();
            }).active = sales;
            button("Hôtel des ventes", x + 32 + (w - 56) / 2, y + 39, (w - 56) / 2, () -> {
                sales = true;
                send("hotel");
            }).active = !sales;
            if (sales) {
                // A limit of two characters plus the regex below allow 1 to 99. The box starts
                // from the server quantity, raised to at least 1.
                amount = input("Quantité", x + 24, y + h - 113, 70, 2);
                amount.setValue(Long.toString(Math.max(1L, num("quantity"))));
                // An invalid quantity is ignored without any error. A valid one asks the server
                // for prices for that quantity.
                button("Actualiser les prix", x + 102, y + h - 113, w - 126, () -> { if (amount.getValue().matches("[1-9][0-9]?")) send("estimer " + amount.getValue()); });
                // Both sale buttons compare holdings with the server's quantity, not the typed
                // one, so a new amount only applies after "Actualiser les prix" returns.
                button("Vendre les cristaux", x + 24, y + h - 87, (w - 56) / 2, () -> sell("crystals")).active = num("crystalsHeld") >= Math.max(1L, num("quantity"));
                button("Vendre la poussière", x + 32 + (w - 56) / 2, y + h - 87, (w - 56) / 2, () -> sell("dust")).active = num("dustHeld") >= Math.max(1L, num("quantity"));
            } else {
                // Enabled when the balance covers the price. The offer key from the payload goes
                // into the "acheter" command after confirmation.
                button("Acheter un totem de communauté", x + 24, y + h - 87, w - 48,
                    () -> confirm("Fonder une communauté ?", str("price") + " pièces seront prélevées.", "acheter " + str("offer")))
                    .active = num("coins") >= num("price");
            }
            button("Récupérer mes objets en réserve", x + 24, y + h - 61, w - 48, () -> send("recuperer"))
                .setTooltip(Tooltip.create(ImperialTypography.body("Cristaux et poussière en réserve, plus les objets en attente de livraison. Prévois des cases libres.")));
            // Every branch of init ends with this call before returning.
            VillageBuildingPreview.totem(this);
            return;
        }

        if (placement()) {
            // The community name allows up to 32 characters.
            name = input("Nom de communauté", x + 24, y + 88, w - 48, 32);
            // Imperial founding has no kind choice, so free stays false and the imperial command
            // carries no kind.
            if (!flag("imperial")) {
                button("Village", x + 24, y + 121, (w - 56) / 2, () -> free = false);
                button("Groupe libre", x + 32 + (w - 56) / 2, y + 121, (w - 56) / 2, () -> free = true);
            }
            // The command is built when confirmed. For token T, a free group and the typed name "
            // Lys ", it is "fonder T FREE_GROUP Lys"; for an imperial founding it is
            // "imperial-fonder T Lys".
            button("Fonder la communauté", x + 24, y + h - 64, w - 48,
                () -> confirm("Fonder ce territoire ?", name.getValue() + " · " + str("side") + " × " + str("side") + " blocs",
                    (flag("imperial") ? "imperial-fonder " + str("token") + " " : "fonder " + str("token") + " " + (free ? "FREE_GROUP" : "VILLAGE") + " ")
                    + name.getValue().trim()));
            VillageBuildingPreview.totem(this);
            return;
        }

        // Public overview: no tabs, only join or leave and refresh.
        if (publicOverview()) {
            int left = contentLeft();
            int body = contentWidth();
            int bw = (body - 12) / 2;
            // Members get a leave button with a confirmation; others get a join button that sends
            // at once.
            Button membership = flag("isMember")
                ? button("Quitter le village", left, y + h - 61, bw, () -> confirm("Quitter « " + str("name") + " » ?",
                    "Ton adhésion et les droits de ton grade seront retirés. Le village et ses bâtiments restent en place.", "quitter " + str("id")))
                : button("Rejoindre le village", left, y + h - 61, bw, () -> action("rejoindre"));
            // The flag checked follows the same membership test: canLeave for members and canJoin
            // for others.
            membership.active = flag(flag("isMember") ? "canLeave" : "canJoin");
            // A non-empty joinReason replaces the default tooltip and is also drawn as text by
            // extractRenderState.
            if (!str("joinReason").isEmpty()) {
                membership.setTooltip(Tooltip.create(ImperialTypography.body(str("joinReason"))));
            }
            button("Actualiser", left + bw + 12, y + h - 61, bw, () -> action("ouvrir"));
            VillageBuildingPreview.totem(this);
            return;
        }

        // The height is split among all ten tabs even when some are hidden. For example h = 284
        // gives 198 / 10 = 19 px, and h = 380 gives 29, capped at 28.
        int navStep = Math.min(28, (h - 86) / TABS.length);
        int row = 0;
        for (int i = 0; i < TABS.length; i++) {
            // Free groups hide Parcelles, and imperial communities hide Membres, Grades and
            // Évolution. The row counter keeps the shown entries contiguous while NavEntry keeps
            // the real tab number.
            if (str("kind").equals("FREE_GROUP") && i == 5) continue;
            if (flag("imperial") && (i == 2 || i == 3 || i == 4)) continue;
            addRenderableWidget(new NavEntry(i, x + 12, y + 46 + row++ * navStep, navWidth - 8, navStep - 2));
        }
        int left = contentLeft();
        int top = y + 64;
        int body = contentWidth();

        // The deposit box allows six characters, which deposit() checks as 1 to 999999.
        if (tab == 0) {
            int bw = (body - 12) / 2;
            if (!flag("imperial")) {
                amount = input("Quantité à déposer", left, y + h - 87, 70, 6);
                amount.setValue("1");
                button("Déposer poussière", left + 78, y + h - 87, (body - 90) / 2, () -> deposit("poussiere"));
                button("Déposer cristaux", left + 86 + (body - 90) / 2, y + h - 87, (body - 90) / 2, () -> deposit("cristaux"));
            }
            button("Afficher les frontières", left, y + h - 61, bw, () -> action("frontieres"));
            button("Actualiser", left + bw + 12, y + h - 61, bw, () -> action("ouvrir"));
        } else if (tab == 1) {
            // The map is built once from the "map" object. Zoom and recenter act on it directly
            // without a rebuild.
            if (map == null) map = new CityRelief(data.getAsJsonObject("map"));
            button("−", left, top, 25, () -> map.zoom(-1));
            button("+", left + 30, top, 25, () -> map.zoom(1));
            button("Recentrer", left + 60, top, 85, () -> map.reset());
            button("Frontières", left + 151, top, 90, () -> action("frontieres"));
            if (flag("canDelete")) {
                button("Supprimer mon territoire", left, y + h - 87, body,
                    () -> confirm("Supprimer « " + str("name") + " » ?",
                        "Protection perdue. Murailles générées retirées ; modifications et autres bâtiments conservés. Trésor et cristaux restitués.",
                        "supprimer " + str("id")));
            }
            // While a work site exists, the fortification preview is replaced by resume or refresh
            // and stop controls.
            if (data.has("workId")) {
                // A paused site can be resumed by someone holding the matching permission (EXPAND
                // for totem work, FORTIFICATIONS otherwise). A running site shows a refresh that
                // is always enabled.
                button(str("workState").equals("PAUSED") ? "Reprendre le chantier" : "Actualiser le chantier",
                    left, y + h - 61, (body - 8) / 2, () -> {
                        if (str("workState").equals("PAUSED"))
                            send("chantier-reprendre " + str("id") + " " + str("workId"));
                        else action("ouvrir");
                    }).active = !str("workState").equals("PAUSED")
                    || permit(str("workKind").equals("TOTEM") ? "EXPAND" : "FORTIFICATIONS");
                button("Arrêter le chantier", left + (body + 8) / 2, y + h - 61, (body - 8) / 2,
                    () -> confirm("Arrêter la construction ?", "Les blocs déjà construits resteront en place.",
                        "chantier-annuler " + str("id") + " " + str("workId")))
                    .active = permit(str("workKind").equals("TOTEM") ? "EXPAND" : "FORTIFICATIONS");
            } else {
                // Two-step walls: the first click asks for a preview ("murailles-apercu"), and a
                // reply carrying wallToken turns the same button into a confirmation that builds
                // them.
                button(data.has("wallToken") ? "Confirmer : " + str("wallName") : "Préparer les fortifications",
                    left, y + h - 61, body, () -> {
                        if (data.has("wallToken"))
                            confirm("Construire les fortifications ?", str("wallBlocks") + " blocs · passages conservés · arrêt en cas d’obstacle",
                                "murailles-construire " + str("id") + " " + str("wallToken"));
                        else action("murailles-apercu");
                    }).active = permit("FORTIFICATIONS");
            }
        } else if (tab == 2) {
            JsonArray members = rows("members");
            // With an empty list, size - 1 is -1, so the upper bound becomes 0 and selected
            // becomes 0.
            selected = Math.clamp(selected, 0, Math.max(0, members.size() - 1));
            // Rows per page at 23 px each; for example h = 284 gives 109 / 23 = 4.
            int count = Math.max(1, (h - 175) / 23);
            // The page holding the selection; selected 6 with 4 rows starts at 4 and lists members
            // 4 to 7.
            int start = (selected / count) * count;
            for (int i = start; i < Math.min(members.size(), start + count); i++) {
                int n = i;
                JsonObject m = members.get(i).getAsJsonObject();
                // The selected row is marked with "› ". Clicking selects it and rebuilds so the
                // right-hand controls target that member.
                button((i == selected ? "› " : "") + m.get("name").getAsString(), left, top + (i - start) * 23, body / 2 - 12, () -> { selected = n; rebuildWidgets(); });
            }
            // Paging moves the selection by a full page, so the page shown follows it; the next
            // button stops at the last member.
            button("‹", left, y + h - 61, 30, () -> { selected = Math.max(0, selected - count); rebuildWidgets(); }).active = start > 0;
            button("›", left + 36, y + h - 61, 30, () -> { selected = Math.min(members.size() - 1, selected + count); rebuildWidgets(); }).active = start + count < members.size();
            JsonArray inviteRoles = rows("roles");
            if (!inviteRoles.isEmpty()) {
                name = input("Pseudo à inviter", left, y + h - 113, body / 2 - 12, 16);
                button("Inviter un membre", left, y + h - 87, body / 2 - 12, () -> {
                    // floorMod keeps the stored cursor in range; for example roleIndex 5 with 3
                    // roles picks role 2.
                    JsonObject rr = inviteRoles.get(Math.floorMod(roleIndex, inviteRoles.size())).getAsJsonObject();
                    send("inviter " + str("id") + " " + name.getValue().trim() + " " + rr.get("id").getAsString());
                }).active = permit("INVITE");
            }
            if (!members.isEmpty()) {
                // The clamp at the top of this branch keeps selected within the list.
                JsonObject m = members.get(selected).getAsJsonObject();
                JsonArray roles = rows("roles");
                // The cursor is stored reduced. The max(1, …) avoids a modulo by zero when there
                // are no roles.
                roleIndex = Math.floorMod(roleIndex, Math.max(1, roles.size()));
                if (!roles.isEmpty()) {
                    JsonObject r = roles.get(roleIndex).getAsJsonObject();
                    int rx = left + body / 2;
                    // Clicking advances the cursor and rebuilds; the floorMod above wraps it past
                    // the last role.
                    button("Grade : " + r.get("name").getAsString() + " ›", rx, y + h - 113, body / 2, () -> { roleIndex++; rebuildWidgets(); });
                    // The member and role are captured when the widgets are built, which is why
                    // every cursor change rebuilds.
                    button("Attribuer ce grade", rx, y + h - 87, body / 2, () -> send("attribuer " + str("id") + " " + m.get("id").getAsString() + " " + r.get("id").getAsString())).active = permit("ASSIGN_ROLES");
                    button("Expulser du groupe", rx, y + h - 61, body / 2, () -> confirm("Expulser ce membre ?", m.get("name").getAsString(), "expulser " + str("id") + " " + m.get("id").getAsString())).active = permit("EXPEL");
                }
            }
        } else if (tab == 3) {
            JsonArray roles = editableRoles();
            // Pulls the index back if the list shrank since the last build; an empty list gives
            // -1, the new-grade state.
            editRole = Math.min(editRole, roles.size() - 1);
            // Clicking cycles -1, 0, …, last, -1, and loads the chosen role's mask and colour. A
            // missing colour reads as WHITE, and an unknown one gives indexOf -1, which is raised
            // to index 0.
            button(editRole < 0 ? "Nouveau grade ›" : "Modifier : " + roles.get(editRole).getAsJsonObject().get("name").getAsString() + " ›",
                left, top, body, () -> {
                editRole++;
                if (editRole >= roles.size()) editRole = -1;
                roleMask = editRole < 0 ? 0 : roles.get(editRole).getAsJsonObject().get("mask").getAsLong();
                colorIndex = editRole < 0 ? 0 : Math.max(0, Arrays.asList(ROLE_COLORS).indexOf(roles.get(editRole).getAsJsonObject().has("color") ? roles.get(editRole).getAsJsonObject().get("color").getAsString() : "WHITE"));
                permissionPage = 0; rebuildWidgets();
            });
            top += 26;
            name = input("Nom du grade", left, top, body / 2 - 4, 32);
            // Each rebuild recreates the name box, so the typed name is saved first and restored
            // afterwards; the same pattern is used by the checkboxes and page buttons.
            button("Couleur : " + COLOR_NAMES[colorIndex] + " ›", left + body / 2 + 4, top, body / 2 - 4, () -> { String old = name.getValue(); colorIndex = (colorIndex + 1) % ROLE_COLORS.length; rebuildWidgets(); name.setValue(old); });
            // Prefills the role's name during init. A callback that restores the old text
            // afterwards overrides this, so typed edits are kept.
            if (editRole >= 0) name.setValue(roles.get(editRole).getAsJsonObject().get("name").getAsString());
            // Checkboxes fill two columns of visibleRows each. For h = 284, visibleRows = 93 / 22
            // = 4, so a page holds 8 and 14 permissions need pages 0 and 1.
            int visibleRows = Math.max(1, (h - 191) / 22);
            int perPage = visibleRows * 2;
            // Clamps to the last page, (14 - 1) / perPage, after a resize.
            permissionPage = Math.min(permissionPage, (PERMS.length - 1) / perPage);
            int first = permissionPage * perPage;
            for (int i = first; i < Math.min(PERMS.length, first + perPage); i++) {
                int n = i;
                int local = i - first;
                // The column is local / visibleRows and the row is local % visibleRows; local 5
                // with 4 rows lands in column 1, row 1. A box is enabled only when the player
                // holds ROLES and that same permission, and a click flips its bit with XOR.
                button(((roleMask & (1L << i)) != 0 ? "☑ " : "☐ ") + LABELS[i], left + (local / visibleRows) * (body / 2 + 4), top + 29 + (local % visibleRows) * 22, body / 2 - 4,
                    () -> { String old = name.getValue(); roleMask ^= (1L << n); rebuildWidgets(); name.setValue(old); }).active = permit("ROLES") && permit(PERMS[i]);
            }
            button("‹", left, y + h - 61, 26, () -> { String old = name.getValue(); permissionPage--; rebuildWidgets(); name.setValue(old); }).active = permissionPage > 0;
            button("›", left + 30, y + h - 61, 26, () -> { String old = name.getValue(); permissionPage++; rebuildWidgets(); name.setValue(old); }).active = first + perPage < PERMS.length;
            button(editRole < 0 ? "Créer ce grade" : "Enregistrer le grade", left + 64, y + h - 61, body - 64, () -> send("grade-couleur " + str("id") + " " + (editRole < 0 ? "nouveau" : roles.get(editRole).getAsJsonObject().get("id").getAsString()) + " " + roleMask + " " + ROLE_COLORS[colorIndex] + " " + name.getValue().trim())).active = permit("ROLES");
        } else if (tab == 4) {
            // Evolution is offered for non-imperial communities below level 6 when the player
            // holds EXPAND.
            boolean can = !flag("imperial") && num("level") < 6 && permit("EXPAND");
            button("Faire évoluer le Totem", left, y + h - 61, body,
                () -> confirm("Faire évoluer le territoire ?", "La protection sera agrandie après vérification des voisins.", "evoluer " + str("id"))).active = can;
        } else if (tab == 5) {
            button("Carte et gestion des parcelles", left, y + h - 87, body, () -> action("parcelles"));
            button("Recevoir le bâton de bornage", left, y + h - 61, body, () -> action("bornage")).active = permit("PARCELS");
        } else if (tab == 6) {
            // On panels at least 300 px tall, the amount row moves up to leave room for the labels
            // drawn by extractRenderState.
            int moneyY = y + h - (h >= 300 ? 131 : 113);
            // Seven characters, which money() checks as 1 to 9999999; the box starts at 100.
            amount = input("Montant", left, moneyY, 70, 7); amount.setValue("100");
            button("Déposer", left + 78, moneyY, (body - 86) / 2, () -> money("donner")).active = true;
            button("Retirer", left + 86 + (body - 86) / 2, moneyY, (body - 86) / 2, () -> money("retirer")).active = permit("TREASURY");
            // name and second are reused for the two tax rates (two characters each), prefilled
            // from the payload and sent without a local check.
            name = input("Taxe logement %", left, y + h - 87, 60, 2); name.setValue(str("taxHome"));
            second = input("Taxe commerce %", left + 68, y + h - 87, 60, 2); second.setValue(str("taxCommerce"));
            button("Appliquer les taxes", left + 136, y + h - 87, body - 136, () -> send("taxes " + str("id") + " " + name.getValue() + " " + second.getValue())).active = permit("TREASURY");
        } else if (tab == 7) {
            JsonArray relations = rows("relations");
            // Same clamp as the member list, applied to relations.
            selected = Math.clamp(selected, 0, Math.max(0, relations.size() - 1));
            if (!relations.isEmpty()) {
                JsonObject target = relations.get(selected).getAsJsonObject();
                // Back and forward wrap around; for example, going back from 0 among 3 relations
                // gives 2.
                button("‹", left, top, 26, () -> { selected = Math.floorMod(selected - 1, relations.size()); rebuildWidgets(); });
                button(target.get("name").getAsString() + " ›", left + 34, top, body - 34, () -> { selected = (selected + 1) % relations.size(); rebuildWidgets(); });
                // keys and labels match by position; each button confirms before sending the
                // chosen relation for the current target.
                String[] keys = {"NEUTRAL", "ALLY", "ENEMY"};
                String[] labels = {"Neutre", "Proposer une alliance", "Déclarer hostile"};
                for (int i = 0; i < 3; i++) {
                    String key = keys[i];
                    button(labels[i], left + i * (body / 3), y + h - 61, body / 3 - 4,
                        () -> confirm("Modifier la relation ?", target.get("name").getAsString(), "relation " + str("id") + " " + target.get("id").getAsString() + " " + key))
                        .active = permit("DIPLOMACY");
                }
            }
        } else if (tab == 8) {
            // Enabled only for villages when the player holds GUARDS. The command sends the
            // opposite of the current state.
            button(flag("guards") ? "Désactiver les patrouilles" : "Activer les patrouilles", left, y + h - 61, body,
                () -> send("gardes " + str("id") + " " + (flag("guards") ? "non" : "oui"))).active = permit("GUARDS") && str("kind").equals("VILLAGE");
        } else if (tab == 9) {
            String[] emblems = {"couronne", "lion", "aigle", "arbre", "montagne", "epees", "etoile", "ancre"};
            // An unknown or missing emblem counts as index 0, so the next one offered is "lion".
            // The choice is sent at once and the label changes only when the server replies.
            int e = Math.max(0, Arrays.asList(emblems).indexOf(str("emblem")));
            button("Blason : " + str("emblem") + " ›", left, top, body / 2 - 4, () -> send("blason " + str("id") + " " + emblems[(e + 1) % emblems.length])).active = permit("EMBLEM");
            button("Arrivée publique : ici", left + body / 2 + 4, top, body / 2 - 4, () -> action("arrivee")).active = permit("TERRITORY");
            button("Inviter un visiteur", left, top + 26, body, () -> action("visite-inviter")).active = permit("INVITE");
            if (str("kind").equals("VILLAGE") && !flag("imperial")) {
                // Shown only for non-imperial villages; the server's canSetMobSpawns flag decides
                // whether it is enabled.
                button("Apparition des mobs : " + (flag("mobSpawns") ? "activée" : "désactivée") + " ›", left, top + 52, body,
                    () -> send("apparition-mobs " + str("id") + " " + (flag("mobSpawns") ? "non" : "oui")))
                    .active = flag("canSetMobSpawns");
            }
            JsonArray roles = rows("roles");
            // Finds the current join role, and next points one past it. If none matches, next
            // stays 0, so the first role is offered.
            String join = str("joinRole"); String title = "aucun"; int next = 0;
            for (int i = 0; i < roles.size(); i++)
                if (roles.get(i).getAsJsonObject().get("id").getAsString().equals(join)) {
                    title = roles.get(i).getAsJsonObject().get("name").getAsString(); next = i + 1;
                }
            // After the last role the cycle offers "aucun". For example, with roles [A, B],
            // joinRole B gives next = 2, which offers "aucun".
            String nextRole = next >= roles.size() ? "aucun" : roles.get(next).getAsJsonObject().get("id").getAsString();
            button("Grade à l’achat / location : " + title + " ›", left, y + h - 87, body,
                () -> confirm("Modifier l’accueil des propriétaires ?", "Les prochaines acquisitions pourront rejoindre automatiquement la communauté.",
                    "grade-accueil " + str("id") + " " + nextRole)).active = permit("ROLES") && permit("ASSIGN_ROLES");
            // The conversion target is the opposite kind, and the confirmation text names what is
            // kept or lost for each direction.
            boolean village = str("kind").equals("VILLAGE");
            button(village ? "Convertir en groupe libre" : "Convertir en village", left, y + h - 61, body,
                () -> confirm(village ? "Devenir un groupe libre ?" : "Devenir un village ?",
                    village ? "Parcelles à régler avant conversion. Bâtiments conservés ; gestion des parcelles désactivée."
                    : "Territoire, membres, niveau et réserves conservés.",
                    "convertir " + str("id") + " " + (village ? "FREE_GROUP" : "VILLAGE"))).active = !flag("imperial") && permit("TERRITORY");
        }
        VillageBuildingPreview.totem(this);
    }

    /**
     * In management mode the content starts after the nav column; for example w = 700 with
     * navWidth 132 gives left = x + 160.
     */
    private int contentLeft() { return x + (shop() || placement() || publicOverview() ? 24 : navWidth + 28); }

    /**
     * With the same example the content is 700 - 180 = 520 px wide.
     */
    private int contentWidth() { return w - (shop() || placement() || publicOverview() ? 48 : navWidth + 48); }

    /**
     * A missing key reads as false.
     */
    private boolean flag(String key) { return data.has(key) && data.get(key).getAsBoolean(); }

    /**
     * Accepts 1 to 7 digits without a leading zero, so "0100" or " 100" is refused with a message
     * instead of being sent.
     */
    private void money(String verb) {
        if (amount.getValue().matches("[1-9][0-9]{0,6}")) send(verb + " " + str("id") + " " + amount.getValue());
        else error = "Indique un montant entier positif.";
    }

    /**
     * Uses the server's quantity and price for the chosen kind, not the typed box, and sends that
     * price back in the command.
     */
    private void sell(String kind) {
        confirm("Vendre ces ressources ?", str("quantity") + " ressources contre " + str(kind + "Price") + " pièces.",
            "vendre " + kind + " " + str("quantity") + " " + str(kind + "Price"));
    }

    /**
     * Trims first, then accepts 1 to 999999; for example " 25 " sends "poussiere <id> 25".
     */
    private void deposit(String kind) {
        String v = amount.getValue().trim();
        if (!v.matches("[1-9][0-9]{0,5}")) {
            error = "Indique une quantité entière positive.";
            return;
        }
        send(kind + " " + str("id") + " " + v);
    }

    /**
     * Shortens the text to max pixels and draws it without a shadow.
     */
    private void text(GuiGraphicsExtractor g, String value, int xx, int yy, int max, int color) {
        Font f = ImperialTypography.font(minecraft.font);
        g.text(f, ImperialSkin.fit(f, value, max), xx, yy, color, false);
    }

    /**
     * A 7 px track, with the fill width clamped to the track. For example ww 200 and fraction 0.35
     * fill 70 px; a NaN fraction stays NaN through the clamp and casts to 0.
     */
    private void bar(GuiGraphicsExtractor g, int xx, int yy, int ww, double fraction) {
        g.fill(xx, yy, xx + ww, yy + 7, 0xFFD7CCBA);
        g.fill(xx, yy, xx + (int) (ww * Math.clamp(fraction, 0, 1)), yy + 7, 0xFF9F793B);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        // The frame is drawn before super so the widgets sit on top. The error line is drawn after
        // super so it stays visible over them.
        ImperialSkin.frame(g, x, y, w, h);
        ImperialSkin.title(g, ImperialTypography.font(minecraft.font), shop() ? "TOTEM FONDATEUR" : placement() ? "FONDER UNE COMMUNAUTÉ" : "TOTEM DE " + str("name"), x + 16, y + 15, w - 32, RoyalTheme.GOLD);
        int left = contentLeft(); int top = y + 64; int body = contentWidth();

        if (shop()) {
            if (sales) {
                text(g, "Pour " + str("quantity") + " : cristaux " + str("crystalsPrice") + " pièces · poussière " + str("dustPrice") + " pièces", left, y + 78, body, RoyalTheme.GOLD);
                text(g, "Inventaire : " + str("crystalsHeld") + " cristaux · " + str("dustHeld") + " poussières", left, y + 98, body, RoyalTheme.MUTED);
            } else {
                text(g, "Totem fondateur · " + str("price") + " pièces", left, y + 78, body, RoyalTheme.GOLD);
                text(g, "Ton solde : " + str("coins") + " pièces", left, y + 99, body, RoyalTheme.INK);
                if (h >= 300) text(g, "Fonde un village ou un groupe libre dans les Terres sauvages.", left, y + 124, body, RoyalTheme.MUTED);
            }
        } else if (placement()) {
            text(g, "Un territoire de " + str("side") + " × " + str("side") + " blocs, à cet emplacement.", left, y + 54, body, RoyalTheme.INK);
            text(g, "Nom de la communauté", left, y + 73, body, RoyalTheme.MUTED);
            text(g, flag("imperial") ? "Capitale permanente · Totem réservé au Fondateur."
                : free ? "Groupe libre : construction et défenses à votre initiative." : "Village : parcelles, commerces et fortifications progressives.", left, y + 157, body, RoyalTheme.INK);
            text(g, flag("imperial") ? "La protection impériale ne consomme aucune poussière." : "Un Totem fondateur sera consommé après confirmation.", left, y + 179, body, RoyalTheme.MUTED);
        } else if (publicOverview()) {
            boolean compact = h < 300;
            int step = compact ? 17 : 25;
            text(g, str("stage") + " · Niveau " + str("level"), left, top, body, RoyalTheme.GOLD);
            text(g, str("side") + " × " + str("side") + " blocs · " + str("memberCount") + " / " + str("memberCapacity") + " habitants", left, top + step, body, RoyalTheme.INK);
            text(g, flag("isMember") ? "Ton grade : " + (str("roleName").isEmpty() ? "Habitant" : str("roleName")) : "Tu ne fais pas partie de cette communauté.", left, top + 2 * step, body, RoyalTheme.INK);
            if (!compact) {
                // Any state other than the three named ones is shown as active.
                String s = str("state").equals("GRACE") ? "Période de grâce" : str("state").equals("REGRESSING") ? "Régression" : str("state").equals("EXPIRED") ? "Expiré" : "Actif";
                text(g, "État : " + s, left, top + 3 * step, body, RoyalTheme.MUTED);
                text(g, "Rejoindre ne donne aucun droit jusqu’à l’attribution d’un grade.", left, top + 4 * step, body, RoyalTheme.MUTED);
            }
            if (!str("joinReason").isEmpty()) text(g, str("joinReason"), left, y + h - 87, body, RoyalTheme.MUTED);
        } else if (tab == 0) {
            // Two columns split by a thin line; the right column starts 20 px after the left one's
            // width.
            int col = (body - 20) / 2;
            int rx = left + col + 20;
            boolean compact = h < 300;
            g.fill(left + col + 9, top, left + col + 10, y + h - 113, 0x669F793B);
            text(g, str("stage") + " · Niveau " + str("level"), left, top, col - 10, RoyalTheme.GOLD);
            text(g, str("side") + " × " + str("side") + " blocs · " + rows("members").size() + " membres", left, top + (compact ? 18 : 26), col - 10, RoyalTheme.INK);
            // days, dust and capacity are read without the str/num fallbacks, so a non-imperial
            // management payload must contain them.
            text(g, flag("imperial") ? "Protection permanente" : "Autonomie : " + String.format(Locale.FRANCE, "%.1f", data.get("days").getAsDouble()) + " jours", rx, top, col, RoyalTheme.GOLD);
            if (!flag("imperial")) {
                bar(g, rx, top + (compact ? 15 : 26), col, data.get("dust").getAsDouble() / data.get("capacity").getAsDouble());
                text(g, String.format(Locale.FRANCE, "%.1f", data.get("dust").getAsDouble()) + " poussières · " + str("daily") + " / jour", rx, top + (compact ? 28 : 44), col, RoyalTheme.MUTED);
            } else {
                text(g, "Aucun entretien nécessaire", rx, top + (compact ? 28 : 44), col, RoyalTheme.MUTED);
            }
            if (!compact) {
                text(g, "Cristaux déposés : " + str("crystals"), left, top + 53, col - 10, RoyalTheme.INK);
                text(g, "Trésor : " + str("coins") + " pièces", left, top + 77, col - 10, RoyalTheme.MUTED);
                String s = str("state").equals("GRACE") ? "Période de grâce" : str("state").equals("REGRESSING") ? "Régression" : str("state").equals("EXPIRED") ? "Expiré" : "Actif";
                text(g, "État : " + s, rx, top + 69, col, RoyalTheme.INK);
            }
            if (!flag("imperial")) text(g, "Tes réserves : " + str("walletDust") + " poussières · " + str("walletCrystals") + " cristaux", left, y + h - 105, body, RoyalTheme.MUTED);
        } else if (tab == 1) {
            // map exists here because init builds it on tab 1 before any frame. The map leaves
            // room for the delete button when it is present.
            map.draw(g, left, top + 26, body, h - (flag("canDelete") ? 203 : 177));
            if (data.has("workId")) {
                text(g, str("workState").equals("PAUSED") ? "Suspendu : " + str("workReason") : "Construction : " + str("workDone") + " / " + str("workTotal") + " blocs",
                    left, y + h - (flag("canDelete") ? 104 : 78), body, RoyalTheme.MUTED);
            }
        } else if (tab == 2) {
            JsonArray members = rows("members");
            if (!members.isEmpty()) {
                // selected was clamped in init for this same list.
                JsonObject m = members.get(selected).getAsJsonObject();
                int rx = left + body / 2;
                text(g, m.get("name").getAsString(), rx, top + 4, body / 2, RoyalTheme.GOLD);
                text(g, m.get("title").getAsString(), rx, top + 24, body / 2, RoyalTheme.INK);
            }
        } else if (tab == 4) {
            JsonArray stages = rows("stages");
            // Six stage rows fill the height, with at least 20 px each.
            int step = Math.max(20, (h - 143) / 6);
            for (int i = 0; i < stages.size(); i++) {
                JsonObject v = stages.get(i).getAsJsonObject();
                int yy = top + i * step;
                // Stages below the current level are drawn as done; level 2 marks stages 1 and 2.
                boolean done = i < num("level");
                g.fill(left, yy + 3, left + 5, yy + 10, done ? 0xFF9F793B : 0xFFC9BDA7);
                text(g, (i + 1) + " · " + v.get("name").getAsString(), left + 14, yy, body / 2 - 20, done ? RoyalTheme.GOLD : RoyalTheme.MUTED);
                text(g, v.get("side").getAsString() + " × " + v.get("side").getAsString() + " · " + v.get("cost").getAsString() + " cristaux", left + body / 2, yy, body / 2, RoyalTheme.INK);
            }
        }

        // The tab divider and heading appear only in management mode, matching the nav built in
        // init.
        if (!shop() && !placement() && !publicOverview()) {
            g.fill(x + navWidth + 15, y + 42, x + navWidth + 16, y + h - 40, 0x669F793B);
            text(g, TABS[tab].toUpperCase(Locale.FRANCE), left, y + 44, body, RoyalTheme.GOLD);
            // These labels sit above the boxes that init moves up on panels at least 300 px tall.
            if (tab == 6 && h >= 300) {
                text(g, "Montant à déposer ou retirer", left, y + h - 145, body, RoyalTheme.MUTED);
                text(g, "Logement %", left, y + h - 101, 64, RoyalTheme.MUTED);
                text(g, "Commerce %", left + 68, y + h - 101, 64, RoyalTheme.MUTED);
            }
            if (tab == 5) {
                JsonArray plots = rows("parcels");
                // Only as many parcels as fit at 19 px per row are listed; the count in the
                // heading still includes all of them.
                int limit = Math.max(1, (h - 191) / 19);
                text(g, plots.size() + " parcelles · vente et location", left, top, body, RoyalTheme.GOLD);
                for (int i = 0; i < Math.min(limit, plots.size()); i++) {
                    JsonObject v = plots.get(i).getAsJsonObject();
                    text(g, "#" + v.get("id").getAsString() + " · " + (v.get("sale").getAsBoolean() ? "Vente" : "Location") + " · " + v.get("price").getAsString() + " pièces · " + v.get("status").getAsString(), left, top + 23 + i * 19, body, RoyalTheme.INK);
                }
            } else if (tab == 6) {
                text(g, "Trésor commun : " + str("coins") + " pièces", left, top, body, RoyalTheme.GOLD);
            } else if (tab == 7) {
                JsonArray relations = rows("relations");
                if (relations.isEmpty()) text(g, "Aucune autre communauté pour le moment.", left, top, body, RoyalTheme.MUTED);
                else {
                    // selected was clamped in init for the relations list.
                    String relation = relations.get(selected).getAsJsonObject().get("relation").getAsString();
                    String s = relation.equals("ALLY") ? "Alliance réciproque" : relation.equals("ENEMY") ? "Hostile" : "Neutre";
                    text(g, "Relation : " + s, left, top + 33, body, RoyalTheme.GOLD);
                    if (h >= 300) text(g, "Une alliance nécessite l’accord des deux communautés.", left, top + 57, body, RoyalTheme.MUTED);
                }
            } else if (tab == 8) {
                text(g, "Patrouilles : " + (flag("guards") ? "activées" : "désactivées"), left, top, body, RoyalTheme.GOLD);
                text(g, "Les gardes parcourent le territoire protégé du village.", left, top + 23, body, RoyalTheme.MUTED);
            } else if (tab == 9 && h >= 300) {
                text(g, "Arrivée publique : " + str("spawn"), left, top + 83, body, RoyalTheme.MUTED);
            }
        }
        super.extractRenderState(g, mx, my, dt);
        if (!error.isEmpty()) text(g, error, left, y + h - 43, body, RoyalTheme.ERROR);
    }

    /**
     * Closing goes back to the inherited parent, skipping earlier totem screens.
     */
    @Override
    public void onClose() { minecraft.gui.setScreen(parent); }

    @Override
    public void removed() {
        // Releases the map, if it was ever built, when the screen is replaced or closed.
        if (map != null) map.close();
        super.removed();
    }

    /**
     * The game keeps running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Draws one tab entry. A click switches the tab, clears the selection and error, and rebuilds.
     */
    private final class NavEntry extends Button {
        private final int index;

        NavEntry(int i, int xx, int yy, int ww, int hh) {
            super(xx, yy, ww, hh, ImperialTypography.body(TABS[i]), b -> {
                tab = i;
                selected = 0;
                error = "";
                rebuildWidgets();
            }, DEFAULT_NARRATION);
            index = i;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float dt) {
            boolean chosen = tab == index;
            // The chosen tab gets a stronger tint and a 2 px gold bar; a hovered or focused entry
            // gets a light tint.
            if (chosen || isHoveredOrFocused()) g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), chosen ? 0x35AD8543 : 0x188C743F);
            if (chosen) g.fill(getX(), getY() + 2, getX() + 2, getY() + getHeight() - 2, 0xFF9F793B);
            // Centers the 9 px text vertically within the entry.
            TotemScreen.this.text(g, TABS[index], getX() + 8, getY() + (getHeight() - 9) / 2, getWidth() - 12, chosen ? RoyalTheme.GOLD : RoyalTheme.INK);
        }
    }
}
