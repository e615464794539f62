/*
 * Shows a client panel that the server describes in a JSON payload. The payload's "kind" picks one
 * of four layouts: character, company creation, administration or territory. receive parses each
 * server message and either puts an error on the open panel or opens a new one. A new panel of the
 * same kind inherits the old panel's tab, selection, scroll and rank. init builds the widgets from
 * the payload, and each action sends a "valvatra …" chat command, often through a confirmation
 * screen. The server answers with a fresh payload, so state changes show up only when that payload
 * replaces this screen. Local choices edit fields and call rebuildWidgets, which clears the
 * widgets and reruns init.
 */
package fr.valvatra.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class WorkspaceScreen extends Screen {
	/**
	 * Payload that every label, flag and list on this screen is read from; it never changes after
	 * construction.
	 */
	private final JsonObject data;
	private final String kind;
	/**
	 * Screen that onClose returns to; a refreshed panel of the same kind inherits the old parent,
	 * so Back skips the chain of refreshes.
	 */
	private Screen parent;
	/**
	 * Panel rectangle set in init, plus UI state (tab, selected row, scroll offset, rank index)
	 * that survives rebuilds and same-kind refreshes.
	 */
	private int x, y, w, h, tab, selected, offset, rank;
	/**
	 * Message drawn in red near the bottom; receive sets it for "error" payloads and switching
	 * territory tabs clears it.
	 */
	private String error = "";
	/**
	 * Created lazily on territory tab 0 and reused across rebuilds; closed in removed.
	 */
	private CityRelief map;
	private EditBox tax, commerce, name;
	/**
	 * Set by a right click over the map and cleared by any mouse release, so drags pan only while
	 * that press lasts.
	 */
	private boolean dragging;

	/**
	 * Returns whether the message was handled. An "error" payload is consumed only while a
	 * WorkspaceScreen is open; otherwise it reaches the workspace check and returns false so other
	 * handlers can try it.
	 */
	public static boolean receive(String json) {
		JsonObject root = JsonParser.parseString(json).getAsJsonObject();
		var mc = Minecraft.getInstance();
		String mode = root.get("mode").getAsString();
		if (mode.equals("error") && mc.gui.screen() instanceof WorkspaceScreen screen) {
			screen.error = root.get("message").getAsString();
			return true;
		}
		if (!mode.equals("workspace")) return false;
		// The current screen is passed as the previous one so the constructor can inherit its
		// state and parent.
		mc.gui.setScreen(new WorkspaceScreen(mc.gui.screen(), root));
		return true;
	}

	WorkspaceScreen(Screen previous, JsonObject d) {
		super(Component.literal("ValvaTra"));
		data = d;
		kind = d.get("kind").getAsString();
		parent = previous;
		// For example, a territory panel refreshed after a page change keeps its Finances tab and
		// scroll position instead of resetting to tab 0.
		if (previous instanceof WorkspaceScreen old && old.kind.equals(kind)) {
			parent = old.parent; tab = old.tab; selected = old.selected; offset = old.offset; rank = old.rank;
		}
	}

	/**
	 * A missing key reads as false.
	 */
	private boolean flag(String key) { return data.has(key) && data.get(key).getAsBoolean(); }
	/**
	 * A missing key reads as an empty string.
	 */
	private String str(String key) { return data.has(key) ? data.get(key).getAsString() : ""; }
	/**
	 * Commands go out under the "valvatra " root and are dropped when no player exists.
	 */
	private void send(String command) { if (minecraft.player != null) minecraft.player.connection.sendCommand("valvatra " + command); }
	private void openMenuTheme() { minecraft.gui.setScreen(new MenuThemeScreen(this)); }
	private Button button(String label, int left, int top, int width, Runnable action) {
		return addRenderableWidget(Button.builder(Component.literal(label), btn -> action.run()).bounds(left, top, width, 20).build());
	}

	/**
	 * The command is not sent here; it is handed to the confirmation screen as a callback, and
	 * this screen is that screen's parent.
	 */
	private void confirm(String title, String description, String command) {
		minecraft.gui.setScreen(new RoyalConfirmScreen(this, title, description, () -> send(command)));
	}

	/**
	 * Builds a new list on each call; empty when the payload has no "people" array.
	 */
	private List<JsonObject> people() {
		var rows = new ArrayList<JsonObject>();
		if (data.has("people"))
			for (var element : data.getAsJsonArray("people")) rows.add(element.getAsJsonObject());
		return rows;
	}

	/**
	 * Clamps the stored index to the list, so selected 7 with 3 rows yields row 2. Returns null
	 * only for an empty list.
	 */
	private JsonObject person() {
		var rows = people();
		return rows.isEmpty() ? null : rows.get(Math.clamp(selected, 0, rows.size() - 1));
	}

	/**
	 * Requests the server page shifted by delta and resets scroll and selection, because the new
	 * page holds different rows. The administration request keeps the current archive view.
	 */
	private void refreshPage(int delta) {
		int page = data.get("page").getAsInt() + delta;
		offset = 0; selected = 0;
		send(kind.equals("territoire")
				? "espace territoire " + str("id") + " " + page
				: "espace " + (flag("profilesArchived") ? "administration-archives" : "administration") + " " + page);
	}

	/**
	 * The panel size depends on kind and is capped at the screen size minus 16, keeping an 8-pixel
	 * margin. A 450-wide character panel on a 400-wide screen becomes 384.
	 */
	protected void init() {
		w = Math.min(kind.equals("personnage") ? 450 : kind.equals("entreprise") ? 390 : 580, width - 16);
		h = Math.min(kind.equals("personnage") ? 262 : kind.equals("entreprise") ? 210 : 340, height - 16);
		x = (width - w) / 2;
		y = (height - h) / 2;
		button("Retour", x + 12, y + h - 30, 76, this::onClose);
		addRenderableWidget(WikiScreen.button(this, x + w - 54, y + 10));
		if (kind.equals("personnage")) {
			int bx = x + w * 2 / 5, bw = w * 3 / 5 - 15;
			var armor = button(flag("armorHidden") ? "Armure : masqu\u00e9e" : "Armure : visible", x + 12, y + h - 56, w * 2 / 5 - 24,
					() -> send("espace armure " + !flag("armorHidden")));
			// Disabled when the server omitted the key, since flag would otherwise show a toggle
			// for an unknown state.
			armor.active = data.has("armorHidden");
			armor.setTooltip(Tooltip.create(ImperialTypography.body("Masquer mon armure pour tous hors PvP. Protection conserv\u00e9e.\n"
					+ "Elle reste visible en zone PvP expos\u00e9e et pendant 30 s apr\u00e8s un combat.\n\u00c9lytres et boucliers conserv\u00e9s.")));
			button("Mon interface", bx, y + h - 108, bw, () -> minecraft.gui.setScreen(new HudControlsScreen(this)))
					.setTooltip(Tooltip.create(ImperialTypography.body("Affichage, positions et raccourcis\n"
							+ HudKeys.shortcutLabel(HudKeys.INTERFACE))));
			button("Fond des menus", bx, y + h - 30, bw, this::openMenuTheme)
					.setTooltip(Tooltip.create(ImperialTypography.body(
							"Ivoire original, clair discret, beige miel ou parchemin vieilli\n"
							+ "Un choix personnel enregistr\u00e9 pour ton personnage.")));
			// Toggles send the negation of the current flag; the label changes only after the
			// server returns a new payload.
			var escort = button((flag("escort") ? "\u2611" : "\u2610") + " Mon escorte", bx, y + h - 82, bw, () -> send("espace escorte " + !flag("escort")));
			escort.active = flag("escortAllowed");
			if (!escort.active) escort.setTooltip(Tooltip.create(Component.literal("Bourgeois, Comte, Duc ou Fondateur requis.")));
			var pvp = button(flag("pvpEnabled") ? "PvP : ACTIV\u00c9" : "PvP : D\u00c9SACTIV\u00c9", bx, y + h - 56, bw, () -> send("espace pvp " + !flag("pvpEnabled")));
			// While a cooldown is active the button is disabled and shows the remaining minutes
			// instead of the full state text.
			if (data.has("pvpCooldownMinutes") && data.get("pvpCooldownMinutes").getAsLong() > 0) {
				pvp.active = false;
				pvp.setMessage(Component.literal((flag("pvpEnabled") ? "PvP ON" : "PvP OFF") + " \u00b7 "
						+ data.get("pvpCooldownMinutes").getAsLong() + " min"));
			}
			pvp.setTooltip(Tooltip.create(Component.literal("Les deux joueurs doivent activer le PvP. Capitale et claims prot\u00e9g\u00e9s. 30 minutes entre chaque changement. Impossible de d\u00e9sactiver en plein combat.")));
		} else if (kind.equals("entreprise")) {
			name = addRenderableWidget(new RoyalEditBox(ImperialTypography.font(minecraft.font), x + 12, y + 78, w - 24, 20,
					Component.literal("Nom de l\u2019entreprise")));
			name.setMaxLength(32);
			var create = button("Cr\u00e9er mon entreprise", x + 12, y + 116, w - 24, () -> send("espace entreprise " + name.getValue().trim()));
			// Starts disabled; the responder enables it once the trimmed name reaches 3
			// characters, and setMaxLength caps the name at 32.
			create.active = false;
			name.setResponder(value -> create.active = value.trim().length() >= 3);
		} else if (kind.equals("administration")) {
			// Three equal buttons with 6-pixel gaps: at w = 580, bw = 181.
			int bw = (w - 36) / 3;
			button(flag("creative") ? "Mode : Cr\u00e9atif \u2713" : "Mode : Survie", x + 12, y + 39, bw,
					() -> send("espace mode " + (flag("creative") ? "survie" : "creatif")));
			button("Recevoir le sceptre", x + 18 + bw, y + 39, bw, () -> send("espace sceptre"));
			button("Recevoir un panneau", x + 24 + bw * 2, y + 39, bw, () -> send("espace panneau"));
			if (flag("totemEnabled")) button("Recevoir le Totem imp\u00e9rial", x + 12, y + 62, (w - 30) / 2,
					() -> send("totem imperial-recevoir"));
			button("Renouvellement des mondes", x + 18 + (w - 30) / 2, y + 62, (w - 30) / 2,
					() -> send("espace renouvellement"));
			// Visible rows are (h - 194) / 23, clamped to 1..5; at h = 340 that gives 6, which the
			// clamp lowers to 5.
			peopleControls(x + 12, y + 101, w / 2 - 22, Math.min(5, Math.max(1, (h - 194) / 23)));
			// Switches between active and archived profiles, restarting at page 0 with scroll and
			// selection reset.
			button(flag("profilesArchived") ? "Revenir aux joueurs" : "Profils retir\u00e9s", x + 12, y + h - 57, w / 2 - 22, () -> {
				offset = 0; selected = 0;
				send("espace " + (flag("profilesArchived") ? "administration" : "administration-archives") + " 0");
			});
			var p = person();
			if (p != null) {
				int bx = x + w / 2 + 5, bw2 = w / 2 - 17;
				// The archive button takes half the width when the totem gift button shares its
				// row.
				var archive = button(flag("profilesArchived") ? "R\u00e9tablir le profil" : "Supprimer de la liste", bx, y + h - 101,
						flag("totemEnabled") ? (bw2 - 6) / 2 : bw2,
						() -> confirm(flag("profilesArchived") ? "R\u00e9tablir ce profil ?" : "Retirer ce profil de la liste ?",
								p.get("name").getAsString() + " : compte et donn\u00e9es conserv\u00e9s.",
								"espace " + (flag("profilesArchived") ? "profil-retablir " : "profil-retirer ")
								+ p.get("id").getAsString() + " " + str("page")));
				// && binds tighter than ||, so in the archive view the button is always active;
				// otherwise it needs the row's canArchive flag.
				archive.active = flag("profilesArchived") || p.has("canArchive") && p.get("canArchive").getAsBoolean();
				archive.setTooltip(Tooltip.create(Component.literal(flag("profilesArchived")
						? "R\u00e9afficher ce joueur dans l\u2019administration."
						: archive.active
							? "Masquer ce profil sans supprimer son compte, ses objets ni son territoire."
							: "Seul le profil d\u2019un autre joueur hors ligne peut \u00eatre retir\u00e9.")));
				if (flag("totemEnabled")) {
					var gift = button("Donner un Totem", bx + (bw2 + 6) / 2, y + h - 101, (bw2 - 6) / 2,
							() -> confirm("Donner un Totem fondateur ?",
									"Un Totem pour " + p.get("name").getAsString() + " \u00b7 conserv\u00e9 si hors ligne ou inventaire plein.",
									"espace totem-donner " + p.get("id").getAsString()));
					gift.active = p.has("canReceiveTotem") && p.get("canReceiveTotem").getAsBoolean();
					gift.setTooltip(Tooltip.create(Component.literal("Offrir un Totem \u00e0 ce joueur pour qu\u2019il fonde son village. Un seul territoire par joueur.")));
				}
				// Teleport is possible only to a player the payload marks online.
				button("Se t\u00e9l\u00e9porter", bx, y + h - 76, (bw2 - 6) / 2, () -> send("espace tp " + p.get("id").getAsString())).active = p.get("online").getAsBoolean();
				var ranks = data.getAsJsonArray("ranks");
				// floorMod wraps rank into range, so pressing the cycle button past the last rank
				// returns to 0. It also absorbs an index inherited from a previous payload. r is
				// captured now, so Apply uses the rank shown on the label.
				rank = Math.floorMod(rank, ranks.size()); var r = ranks.get(rank).getAsJsonObject();
				button("Grade : " + r.get("name").getAsString() + " \u203a", bx, y + h - 51, (bw2 - 6) / 2, () -> { rank++; rebuildWidgets(); });
				button("Appliquer le grade", bx + (bw2 + 6) / 2, y + h - 51, (bw2 - 6) / 2,
						() -> confirm("Modifier le grade ?", p.get("name").getAsString() + " : " + r.get("name").getAsString(),
								"espace grade " + p.get("id").getAsString() + " " + r.get("id").getAsString()));
				var amount = addRenderableWidget(new RoyalEditBox(ImperialTypography.font(minecraft.font), bx, y + h - 28, (bw2 - 6) / 2, 20,
						Component.literal("Montant en pi\u00e8ces")));
				amount.setMaxLength(7);
				amount.setValue("0");
				amount.setTooltip(Tooltip.create(Component.literal("Montant en pi\u00e8ces : de 1 \u00e0 1 000 000")));
				var give = button("Donner de l\u2019argent", bx + (bw2 + 6) / 2, y + h - 28, (bw2 - 6) / 2,
						() -> confirm("Donner de l\u2019argent ?", amount.getValue() + " pi\u00e8ces \u00e0 " + p.get("name").getAsString(),
								"espace argent " + p.get("id").getAsString() + " " + amount.getValue()));
				// The "0" placed in the field by setValue came before the responder existed, so
				// the button is disabled explicitly here.
				give.active = false;
				// Parsing rejects empty, non-numeric or overflowing text. Values outside
				// 1..1,000,000 disable the button too; the 7-character limit just fits 1000000.
				amount.setResponder(value -> {
					try {
						long n = Long.parseLong(value);
						give.active = n >= 1 && n <= 1_000_000;
					} catch (NumberFormatException e) {
						give.active = false;
					}
				});
				boolean banned = p.get("banned").getAsBoolean();
				// Ban and unban are always disabled for a row whose rankId is FONDATEUR.
				button(banned ? "Lever le bannissement" : "Bannir du serveur", bx + (bw2 + 6) / 2, y + h - 76, (bw2 - 6) / 2,
						() -> confirm(banned ? "R\u00e9autoriser ce joueur ?" : "Bannir du serveur ?",
								p.get("name").getAsString() + (banned ? " pourra se reconnecter." : " ne pourra plus rejoindre le serveur."),
								"espace " + (banned ? "unban " : "ban ") + p.get("id").getAsString()))
						.active = !p.get("rankId").getAsString().equals("FONDATEUR");
			}
		} else if (kind.equals("territoire")) {
			String[] labels = {"Carte et habitants", "Finances", "Structures"};
			int bw = (w - 36) / 3;
			// The button for the current tab is disabled. n copies i because the lambda needs an
			// effectively final value.
			for (int i = 0; i < 3; i++) {
				int n = i;
				button(labels[i], x + 12 + i * (bw + 6), y + 38, bw, () -> { tab = n; error = ""; rebuildWidgets(); }).active = tab != i;
			}
			button("Recevoir le b\u00e2ton de bornage", x + 96, y + h - 30, w - 108, () -> send("mairie borner " + str("id")));
			if (tab == 0) {
				// Built once from the payload's map and kept, so zoom, pan and rotation survive
				// widget rebuilds.
				if (map == null) map = new CityRelief(data.getAsJsonObject("map"));
				int mw = w * 3 / 5 - 22;
				button("\u2212", x + 12, y + 65, 25, () -> map.zoom(-1)); button("+", x + 42, y + 65, 25, () -> map.zoom(1));
				button("Recentrer", x + 72, y + 65, 78, () -> map.reset()); button("Tourner", x + 156, y + 65, 65, () -> map.rotate());
				int bx = x + w * 3 / 5, bw2 = w * 2 / 5 - 12;
				// At most 4 rows here: at h = 340, (340 - 220) / 23 = 5, which the clamp lowers to
				// 4.
				peopleControls(bx, y + 89, bw2, Math.min(4, Math.max(1, (h - 220) / 23)));
				var p = person();
				if (p != null) {
					button("Se t\u00e9l\u00e9porter", bx, y + h - 88, bw2, () -> send("espace habitant-tp " + str("id") + " " + p.get("id").getAsString())).active = p.get("online").getAsBoolean();
					boolean ban = p.get("territoryBanned").getAsBoolean();
					// The label and command follow the row's territoryBanned state; the button is
					// usable only when the row's canBan flag allows it.
					button(ban ? "R\u00e9autoriser" : "Bannir du territoire", bx, y + h - 63, bw2, () -> confirm("Modifier l\u2019acc\u00e8s au territoire ?",
							p.get("name").getAsString() + " - uniquement " + str("name"), "espace habitant-" + (ban ? "unban" : "ban") + " " + str("id") + " " + p.get("id").getAsString()))
							.active = p.get("canBan").getAsBoolean();
				}
			} else if (tab == 1) {
				var f = ImperialTypography.font(minecraft.font);
				tax = addRenderableWidget(new RoyalEditBox(f, x + 24, y + 112, 110, 20, Component.literal("Taxe logement")));
				commerce = addRenderableWidget(new RoyalEditBox(f, x + w / 2, y + 112, 110, 20, Component.literal("Taxe commerce")));
				// Both fields start with the server's current rates and accept at most two
				// characters.
				tax.setMaxLength(2); commerce.setMaxLength(2); tax.setValue(str("tax")); commerce.setValue(str("commerceTax"));
				var save = button("Enregistrer les taxes", x + 24, y + 144, w - 48,
						() -> confirm("Appliquer ces taxes ?", "Logements : " + tax.getValue() + " %"
								+ " ; terrains Commerce : " + commerce.getValue() + " % par semaine.",
								"espace taxes " + str("id") + " " + tax.getValue() + " " + commerce.getValue()));
				// The same check runs on edits to either field and enables saving only when both
				// rates pass validRate. Until the first edit, the button keeps its default state.
				Consumer<String> valid = value -> save.active = validRate(tax.getValue()) && validRate(commerce.getValue());
				tax.setResponder(valid); commerce.setResponder(valid);
			} else {
				int bx = x + 24, bw2 = w - 48;
				button("Gestion des structures pos\u00e9es", bx, y + 80, bw2, () -> send("equipements voir " + str("id")));
				button("Spawn du village / de la capitale", bx, y + 107, bw2, () -> send("mairies borne " + str("id")));
				button("Recevoir un guichet bancaire", bx, y + 134, bw2, () -> send("municipalite banque " + str("id")));
				button("Cubes du monde Ressources", bx, y + 161, bw2, () -> send("municipalite portail " + str("id")));
			}
		}
		KingdomTutorialAdminButton.install(this);
		HorrorAdminButton.install(this);
		VillageBuildingPreview.character(this);
		ProfessionProgressClient.character(this);
	}

	/**
	 * Accepts one or two digits up to 25: "7" and "25" pass, while "30", "", "-1" and "007" fail.
	 */
	static boolean validRate(String s) { return s.matches("[0-9]{1,2}") && Integer.parseInt(s) <= 25; }

	/**
	 * Lists one window of count rows from the loaded page, with scroll arrows below. Offset is
	 * clamped so the window stays full when possible: 10 rows with count 4 allow offsets 0..6.
	 */
	private void peopleControls(int bx, int by, int bw, int count) {
		var rows = people();
		offset = Math.clamp(offset, 0, Math.max(0, rows.size() - count));
		selected = Math.clamp(selected, 0, Math.max(0, rows.size() - 1));
		for (int i = offset; i < Math.min(rows.size(), offset + count); i++) {
			int n = i; var p = rows.get(i);
			String title = (selected == i ? "\u203a " : "") + (p.get("online").getAsBoolean() ? "\u25cf " : "\u25cb ") + p.get("name").getAsString();
			// Choosing a row resets rank to the index whose id equals the person's rankId, or 0
			// when none matches, then rebuilds so the rank label and actions follow the new
			// person.
			button(title, bx, by + (i - offset) * 23, bw, () -> { selected = n; rank = 0; if (data.has("ranks")) {
				var ranks = data.getAsJsonArray("ranks");
				for (int j = 0; j < ranks.size(); j++) if (ranks.get(j).getAsJsonObject().get("id").equals(p.get("rankId"))) rank = j;
			} rebuildWidgets(); });
		}
		// Navigation row sits 3 pixels below the last row slot, whether or not every slot is
		// filled.
		int yy = by + count * 23 + 3;
		// The arrows scroll within the loaded rows by a full window; ‹ and › fetch other server
		// pages, gated by page > 0 and the "more" flag.
		button("\u2191", bx, yy, 26, () -> { offset = Math.max(0, offset - count); rebuildWidgets(); }).active = offset > 0;
		button("\u2193", bx + 30, yy, 26, () -> { offset = Math.min(Math.max(0, rows.size() - count), offset + count); rebuildWidgets(); }).active = offset + count < rows.size();
		int page = data.get("page").getAsInt();
		button("\u2039", bx + bw - 56, yy, 26, () -> refreshPage(-1)).active = page > 0;
		button("\u203a", bx + bw - 26, yy, 26, () -> refreshPage(1)).active = flag("more");
	}

	/**
	 * Cuts the string to the max pixel width with ImperialSkin.fit before drawing it without
	 * shadow.
	 */
	private void text(GuiGraphicsExtractor g, String value, int left, int top, int max, int color) {
		var f = ImperialTypography.font(minecraft.font); g.text(f, ImperialSkin.fit(f, value, max), left, top, color, false);
	}

	/**
	 * Draws the frame, heading and kind-specific text first, then the widgets through super, and
	 * the error last so it stays on top.
	 */
	public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
		ImperialSkin.frame(g, x, y, w, h);
		String heading = switch (kind) { case "personnage" -> "MON PERSONNAGE"; case "administration" -> "ADMINISTRATION";
			case "entreprise" -> "CR\u00c9ER MON ENTREPRISE"; default -> str("name"); };
		ImperialSkin.title(g, ImperialTypography.font(minecraft.font), heading, x + 12, y + 14, w - 80, RoyalTheme.GOLD);
		if (kind.equals("personnage")) {
			// Draws the local player model in the left two-fifths of the panel; its size is (h -
			// 130) / 2, capped at 54.
			if (minecraft.player != null) InventoryScreen.extractEntityInInventoryFollowsMouse(g, x + 16, y + 42, x + w * 2 / 5 - 16, y + h - 74,
					Math.min(54, (h - 130) / 2), 0.0625f, mx, my, minecraft.player);
			var p = data.getAsJsonObject("person"); int bx = x + w * 2 / 5, bw = w * 3 / 5 - 15;
			String[] lines = {p.get("name").getAsString(), "Grade : " + p.get("rank").getAsString(), "M\u00e9tier : " + p.get("job").getAsString(),
				"Argent : " + p.get("coins").getAsString() + " pi\u00e8ces",
				"Temps actif : " + p.get("minutes").getAsLong() / 60 + " h " + p.get("minutes").getAsLong() % 60 + " min"};
			// Line spacing tightens from 17 to 14 pixels on panels shorter than 250.
			for (int i = 0; i < lines.length; i++) text(g, lines[i], bx, y + 44 + i * (h < 250 ? 14 : 17), bw, RoyalTheme.INK);
		} else if (kind.equals("administration")) {
			text(g, flag("profilesArchived")
					? "Profils retir\u00e9s \u00b7 donn\u00e9es conserv\u00e9es"
					: "Joueurs \u00b7 \u25cf connect\u00e9   \u25cb hors ligne", x + 12, y + 87, w / 2 - 20, RoyalTheme.MUTED);
			var p = person(); if (p != null) {
				int bx = x + w / 2 + 5, bw = w / 2 - 17;
				String[] lines = {p.get("name").getAsString() + " \u00b7 " + p.get("rank").getAsString()
						+ (p.has("capitalBuilder") && p.get("capitalBuilder").getAsBoolean() ? " \u00b7 Builder" : ""),
					p.get("job").getAsString(),
					p.get("coins").getAsString() + " pi\u00e8ces \u00b7 " + p.get("minutes").getAsString() + " min actives",
					"Derni\u00e8re activit\u00e9 : " + p.get("last").getAsString()};
				for (int i = 0; i < lines.length; i++) text(g, lines[i], bx, y + 90 + i * (h < 280 ? 12 : 18), bw, RoyalTheme.INK);
			} else text(g, flag("profilesArchived")
					? "Aucun profil retir\u00e9"
					: "Aucun joueur enregistr\u00e9", x + 12, y + 103, w - 24, RoyalTheme.MUTED);
		} else if (kind.equals("territoire")) {
			// The map rectangle here is the same as overMap's bounds, so clicks and scrolls line
			// up with what is drawn.
			if (tab == 0) { map.draw(g, x + 12, y + 90, w * 3 / 5 - 22, h - 132); text(g, "Habitants", x + w * 3 / 5, y + 72, w * 2 / 5 - 12, RoyalTheme.GOLD);
				if (people().isEmpty()) text(g, "Aucun habitant", x + w * 3 / 5, y + 96, w * 2 / 5 - 12, RoyalTheme.MUTED); }
			else if (tab == 1) { text(g, "Tr\u00e9sorerie : " + str("coins") + " pi\u00e8ces", x + 24, y + 80, w - 48, RoyalTheme.INK);
				text(g, "Logements : % / 7 jours", x + 24, y + 95, w / 2 - 30, RoyalTheme.MUTED);
				text(g, "Terrains Commerce : % / 7 jours", x + w / 2, y + 95, w / 2 - 20, RoyalTheme.MUTED);
				text(g, "Taux de 0 \u00e0 25 %. Les taxes sur les ventes restent distinctes.", x + 24, y + h - 57, w - 48, RoyalTheme.MUTED); }
		} else if (kind.equals("entreprise")) {
			text(g, "Nom de ton entreprise (3 \u00e0 32 caract\u00e8res)", x + 12, y + 56, w - 24, RoyalTheme.MUTED);
			text(g, "Place-toi sur ta parcelle Commerce avant de confirmer.", x + 12, y + 148, w - 24, RoyalTheme.MUTED);
		}
		super.extractRenderState(g, mx, my, dt);
		if (!error.isEmpty()) text(g, error, x + 12, y + h - 44, w - 24, RoyalTheme.ERROR);
	}

	/**
	 * True only on territory tab 0, the only state in which the map has been created, so the
	 * handlers below can use map.
	 */
	private boolean overMap(double mx, double my) {
		return kind.equals("territoire") && tab == 0 && mx >= x + 12 && mx < x + w * 3 / 5 - 10 && my >= y + 90 && my < y + h - 42;
	}

	public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
		if (overMap(e.x(), e.y())) {
			// Right press starts panning. Left press picks a parcel in map-local coordinates and
			// sends it when the id is positive; the click is consumed even if nothing was picked.
			if (e.button() == 1) { dragging = true; return true; }
			if (e.button() == 0) { long id = map.pick((int) e.x() - x - 12, (int) e.y() - y - 90); if (id > 0) send("mairie parcelle " + id); return true; }
		}
		return super.mouseClicked(e, dbl);
	}

	public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
		if (dragging && map != null) { map.pan(dx, dy); return true; }
		return super.mouseDragged(e, dx, dy);
	}

	/**
	 * Clears dragging on any button release before normal handling.
	 */
	public boolean mouseReleased(MouseButtonEvent e) { dragging = false; return super.mouseReleased(e); }

	public boolean mouseScrolled(double mx, double my, double dx, double dy) {
		// Vertical wheel movement becomes the zoom step.
		if (overMap(mx, my)) { map.zoom(dy); return true; }
		return super.mouseScrolled(mx, my, dx, dy);
	}

	/**
	 * Releases the map when the screen is removed.
	 */
	public void removed() { if (map != null) map.close(); super.removed(); }
	public void onClose() { minecraft.gui.setScreen(parent); }
	/**
	 * Keeps the game running while this panel is open.
	 */
	public boolean isPauseScreen() { return false; }
}
