/*
 * Draws the custom HUD panels: a top banner with a clock and four shortcut icons, a profile panel
 * with role and coins, a quest panel with a progress bar, and an XP gain popup. It also restyles
 * the vanilla hotbar sprites. Server data arrives through receive, which parses a "hud" JSON
 * object into the shared static snapshot and records the connection and arrival time. live then
 * decides whether that snapshot still applies. render and preview both draw through renderPanels,
 * and preview substitutes sample values when no live snapshot exists.
 */
package fr.valvatra.client;

import com.google.gson.JsonObject;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;

public final class KingdomHud {
	/**
	 * world is compared with the current dimension identifier string in live, so it must use that
	 * exact form.
	 */
	record Snapshot(String world, long coins, String quest, int progress, int target, String hint) {
	}

	private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
	/**
	 * Compared by identity with the player's connection in live, so a snapshot received on an
	 * earlier connection is ignored.
	 */
	private static Object connection;
	/**
	 * System.nanoTime at the last successful parse; used only for the 15-second freshness check.
	 */
	private static long received;
	private static Snapshot snapshot;

	static void receive(Object source, JsonObject data) {
		// A message without a "hud" object clears the snapshot, which hides every live data panel.
		if (!data.has("hud")) {snapshot = null; return;}
		try {
			// A missing field, a wrong type or overlong text throws inside parse and is caught
			// below, so a malformed message clears the data instead of leaving stale values;
			// connection and time are updated only after a successful parse.
			snapshot = parse(data.getAsJsonObject("hud"));
			connection = source;
			received = System.nanoTime();
		} catch (RuntimeException ignored) {snapshot = null;}
	}

	/**
	 * Required fields throw when absent, because Gson's get returns null. coins, progress and
	 * target are floored at zero, and the hint defaults to an empty string.
	 */
	static Snapshot parse(JsonObject h) {
		String world = h.get("world").getAsString(), quest = h.get("questTitle").getAsString();
		if (world.length() > 100 || quest.length() > 120) throw new IllegalArgumentException("Invalid HUD text");
		return new Snapshot(world, Math.max(0, h.get("coins").getAsLong()), quest,
				Math.max(0, h.get("questProgress").getAsInt()), Math.max(0, h.get("questTarget").getAsInt()),
				h.has("questHint") ? h.get("questHint").getAsString() : "");
	}

	static boolean live() {
		Minecraft mc = Minecraft.getInstance();
		// Needs a player, a level, the same connection, a matching dimension, and an age under 15
		// seconds (15_000_000_000 ns). Subtracting nanoTime values keeps the age comparison
		// correct across counter wraparound.
		return snapshot != null && mc.player != null && mc.level != null && mc.player.connection == connection
				&& mc.level.dimension().identifier().toString().equals(snapshot.world) && System.nanoTime() - received < 15_000_000_000L;
	}

	static String coins(long amount) {
		// Groups digits with the French locale and turns any U+202F narrow no-break space into a
		// plain space.
		return String.format(Locale.FRANCE, "%,d", amount).replace('\u202f', ' ');
	}

	/**
	 * Leaves a 6 px margin on each side and caps the width at 256, with a minimum of 1. For
	 * example, width 200 gives 188 and width 400 gives 256.
	 */
	static int topWidth(int width) {return Math.max(1, Math.min(256, width - 12));}

	static HudPreferences.Bounds topBounds(int width, int height) {
		// Passes a centred banner 21 px high at y 6 to HudPreferences.bounds as the default
		// placement.
		return HudPreferences.bounds(HudPreferences.Panel.BANNER, width, height, topWidth(width), 21,
				(width - topWidth(width)) / 2, 6);
	}

	/**
	 * The four icons occupy the last 92 px of the banner, 22 px apart. At width 400 the banner
	 * starts at x 72, so icon 0 sits at 236 and icon 3 at 302.
	 */
	static int shortcutX(int width, int i) {return (width - topWidth(width)) / 2 + topWidth(width) - 92 + i * 22;}

	/**
	 * Same layout as the overload above, but measured from the actual banner bounds instead of the
	 * default geometry.
	 */
	static int shortcutX(HudPreferences.Bounds top, int i) {return top.x() + top.width() - 92 + i * 22;}

	static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h) {RoyalSurface.panel(g, x, y, w, h, 7);}

	static int leftEnd() {
		// Follows the stacking used in bounds: 34 is the default top of the left column, a profile
		// adds 31, and a quest panel adds 36 only when it would render live.
		return 6 + 28 + (HudPreferences.profile ? 31 : 0) + (HudPreferences.quests && live() && snapshot.target > 0 ? 36 : 0);
	}

	static HudPreferences.Bounds bounds(HudPreferences.Panel panel, int width, int height, boolean preview) {
		return switch (panel) {
			case BANNER -> topBounds(width, height);
			case PROFILE -> HudPreferences.bounds(panel, width, height, 136, 28, 6, 34);
			// The quest panel's default y moves down 31 px when the profile panel is shown, so the
			// two stack instead of overlapping.
			case QUESTS -> HudPreferences.bounds(panel, width, height, 136, 33, 6, 34 + (HudPreferences.profile ? 31 : 0));
			case PARTY -> PartyHud.bounds(width, height, preview);
		};
	}

	public static void render(GuiGraphicsExtractor g) {
		HudPreferences.load();
		Minecraft mc = Minecraft.getInstance();
		Screen screen = mc.gui.screen();
		// Draws nothing if inventory access is unavailable, the HUD is hidden, or any screen other
		// than HudControlsScreen is open.
		if (!InventoryAccessButton.available() || mc.gui.hud.isHidden() || screen != null && !(screen instanceof HudControlsScreen)) return;
		if (screen instanceof HudControlsScreen controls && controls.isLayoutEditing()) return;
		// Outside the settings view, the controls screen forces the banner on even if the
		// preference hides it.
		boolean shortcuts = screen instanceof HudControlsScreen controls && !controls.isSettings();
		renderPanels(g, false, shortcuts);
	}

	static void preview(GuiGraphicsExtractor g) {renderPanels(g, true, false);}

	private static void renderPanels(GuiGraphicsExtractor g, boolean preview, boolean forceBanner) {
		Minecraft mc = Minecraft.getInstance();
		Font font = ImperialTypography.font(mc.font);
		// The banner is drawn before the live check, so it appears even with no server data.
		if (HudPreferences.shown || forceBanner) {
			HudPreferences.Bounds b = topBounds(g.guiWidth(), g.guiHeight());
			int x = b.x(), y = b.y(), w = b.width();
			panel(g, x, y, w, b.height());
			ImperialSkin.brand(g, x + 7, y + 4, 67, 13);
			String clock = LocalTime.now().format(CLOCK);
			g.text(font, clock, x + 91, y + 6, RoyalTheme.MUTED, false);
			for (int i = 0; i < 4; i++) {
				int sx = shortcutX(b, i);
				// A 1 px divider sits just left of each icon.
				g.fill(sx - 2, y + 3, sx - 1, y + 18, 0x705F4C34);
				ImperialSkin.icon(g, new int[]{0, 4, 3, 2}[i], sx + 3, y + 4, 13);
			}
		}
		boolean current = live();
		// Without a live snapshot, only preview continues; the progress popup is skipped as well.
		if (!current && !preview) return;
		// Sample values let the layout editor show filled panels.
		Snapshot h = current ? snapshot : new Snapshot("", 1_234, "Une aventure commence", 2, 10, "Récolter");
		if (HudPreferences.profile) {
			HudPreferences.Bounds b = bounds(HudPreferences.Panel.PROFILE, g.guiWidth(), g.guiHeight(), preview);
			int x = b.x(), y = b.y(), w = b.width();
			panel(g, x, y, w, b.height());
			RoyalSurface.avatar(g, x + 6, y + 6, 16);
			g.text(font, ImperialSkin.fit(font, current ? CareerProgress.roleLabel() : "Voyageur", w - 38), x + 30, y + 5, RoyalTheme.INK, false);
			g.text(font, ImperialSkin.fit(font, coins(h.coins) + " pièces", w - 38), x + 30, y + 16, RoyalTheme.GOLD, false);
		}
		// Live quest panels need a positive target; preview always shows one.
		if (HudPreferences.quests && (preview || h.target > 0)) {
			HudPreferences.Bounds b = bounds(HudPreferences.Panel.QUESTS, g.guiWidth(), g.guiHeight(), preview);
			int x = b.x(), y = b.y(), w = b.width();
			panel(g, x, y, w, b.height());
			g.text(font, ImperialSkin.fit(font, h.quest, w - 12), x + 6, y + 5, RoyalTheme.INK, false);
			// The target is at least 1, which avoids division by zero below and caps the text. For
			// example, progress 12 with target 10 shows "10 / 10" and a full bar.
			int target = Math.max(1, h.target); String progress = Math.min(h.progress, target) + " / " + target;
			g.text(font, progress, x + 6, y + 17, RoyalTheme.GOLD, false);
			g.text(font, ImperialSkin.fit(font, h.hint, w - 55), x + 49, y + 17, RoyalTheme.MUTED, false);
			g.fill(x + 6, y + 29, x + w - 6, y + 30, RoyalTheme.INSET);
			// The bar spans w - 12 px. With w 136 and 2/10 progress, it fills 24 of 124 px.
			g.fill(x + 6, y + 29, x + 6 + (int) ((w - 12) * Math.clamp((double) h.progress / target, 0, 1)), y + 30, RoyalTheme.SUCCESS);
		}
		progressPopup(g, preview);
	}

	/**
	 * Called in place of vanilla hotbar sprite drawing; it falls back to blitSprite when the
	 * preference is off or inventory access is unavailable.
	 */
	public static void hotbar(GuiGraphicsExtractor g, RenderPipeline pipeline, Identifier sprite, int x, int y, int w, int h) {
		HudPreferences.load();
		if (!HudPreferences.hotbar || !InventoryAccessButton.available()) {g.blitSprite(pipeline, sprite, x, y, w, h); return;}
		switch (sprite.getPath()) {
			case "hud/hotbar" -> {
				RoyalSurface.panel(g, x, y, w, h, 6);
				for (int i = 0; i < 9; i++) {
					// Nine slots start 2 px inside the panel, each 18 px wide and 20 px apart.
					int sx = x + 2 + i * 20;
					g.fill(sx, y + 2, sx + 18, y + h - 2, RoyalTheme.INSET);
					ImperialSkin.border(g, sx, y + 2, 18, h - 4, RoyalTheme.EDGE);
				}
			}
			case "hud/hotbar_selection" -> {
				ImperialSkin.border(g, x, y, w, h, RoyalTheme.GOLD);
				ImperialSkin.border(g, x + 1, y + 1, w - 2, h - 2, RoyalTheme.METAL);
				g.fill(x + 4, y, x + w - 4, y + 2, RoyalTheme.GOLD);
			}
			case "hud/hotbar_offhand_left", "hud/hotbar_offhand_right" -> RoyalSurface.panel(g, x + 1, y + 1, w - 2, h - 2, 5);
			default -> g.blitSprite(pipeline, sprite, x, y, w, h);
		}
	}

	static HudPreferences.Bounds progressBounds(int width, int height) {
		int w = Math.max(1, Math.min(182, width - 12));
		int h = Math.max(1, Math.min(24, height));
		// The 6 px margin applies only when the screen is at least 12 px taller than the popup.
		int margin = height >= h + 12 ? 6 : 0;
		return new HudPreferences.Bounds((Math.max(1, width) - w) / 2,
				Math.clamp(height - 26 - 53, margin, Math.max(margin, height - h - margin)), w, h);
	}

	static void progressPopup(GuiGraphicsExtractor g, boolean preview) {
		// Needs the profile preference, plus either preview or CareerProgress.general().
		if (!HudPreferences.profile || !(preview || CareerProgress.general())) return;
		ProfessionProgressState.Popup event = preview ? null : ProfessionProgressClient.popup();
		// Picks the gain in this order: 2 in preview, then a pending popup event's gain, then 0
		// while ProfessionProgressClient is active, otherwise CareerProgress.gain. A gain that is
		// not positive hides the popup.
		long gain = preview ? 2 : event != null ? event.gain() : ProfessionProgressClient.active() ? 0 : CareerProgress.gain();
		if (gain <= 0) return;
		long total = preview ? 542 : event != null ? event.xp() : CareerProgress.experience();
		HudPreferences.Bounds b = progressBounds(g.guiWidth(), g.guiHeight());
		int x = b.x(), y = b.y(), w = b.width();
		panel(g, x, y, w, b.height());
		Font font = ImperialTypography.font(Minecraft.getInstance().font);
		String gainLabel = ImperialSkin.fit(font, "+" + gain + " XP",
				Math.min(57, Math.max(1, w - 12)));
		int gainWidth = font.width(gainLabel), inside = Math.max(1, w - 12);
		String label = event == null ? "XP personnage · Niv. " + ProgressFeedback.level(total)
				: event.label() + " · Niv. " + event.level();
		g.text(font, ImperialSkin.fit(font, label, Math.max(1, inside - gainWidth - 6)), x + 6, y + 5,
				RoyalTheme.INK, false);
		g.text(font, gainLabel, x + w - 6 - gainWidth, y + 5, RoyalTheme.SUCCESS, false);
		g.fill(x + 6, y + 18, x + w - 6, y + 21, RoyalTheme.INSET);
		double fraction = preview ? ProgressFeedback.progress(total)
				: event != null ? event.fraction() : CareerProgress.fill();
		// The fraction is clamped to 0..1, and an empty fill is skipped entirely.
		int fill = (int) (inside * Math.clamp(fraction, 0, 1));
		if (fill > 0) g.fill(x + 6, y + 18, x + 6 + fill, y + 21, RoyalTheme.GOLD);
	}

}
