/*
 * A Minecraft screen with three modes chosen by two flags: a shortcut bar laid over the kingdom
 * HUD, a centred preferences panel, and a layout editor where visible HUD panels are dragged with
 * the right mouse button. Each mode change sets a flag and calls rebuildWidgets, so init picks the
 * widget set (editing first, then settings), and extractRenderState draws the matching backdrop
 * with the same priority. Option toggles save at once, while a drag saves when finishDrag ends it.
 */
package fr.valvatra.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class HudControlsScreen extends Screen {
	private Font imperialFont;
	private final Screen parent;
	/**
	 * True while the preferences panel is shown; it starts true for a WorkspaceScreen parent or
	 * through preferences(), and the Préférences control sets it later.
	 */
	private boolean settings;
	/**
	 * Takes priority over settings in init and rendering; onClose clears it, which steps back to
	 * the preferences panel.
	 */
	private boolean editing;
	private HudPreferences.Panel dragged;
	/**
	 * Cursor position minus the panel's top-left corner at grab time, so the panel keeps the same
	 * point under the cursor while it moves.
	 */
	private double offsetX;
	private double offsetY;

	public HudControlsScreen(Screen parent) {
		// A null parent fails instanceof, so the screen opens in shortcut mode.
		this(parent, parent instanceof WorkspaceScreen);
	}

	private HudControlsScreen(Screen parent, boolean settings) {
		super(Component.literal("Mon interface ValvaTra"));
		this.parent = parent;
		this.settings = settings;
	}

	public static HudControlsScreen preferences(Screen parent) {
		return new HudControlsScreen(parent, true);
	}

	boolean isLayoutEditing() {
		return editing;
	}

	boolean isSettings() {
		return settings;
	}

	@Override
	protected void init() {
		imperialFont = ImperialTypography.font(minecraft.font);
		// Runs on every init, including each rebuildWidgets after a toggle or a mode change.
		HudPreferences.load();
		if (editing) {
			initEditor();
			return;
		}
		if (settings) {
			initSettings();
			return;
		}
		// The shortcut controls are positioned from the HUD's top bar bounds, so they sit over the
		// icons the HUD draws.
		HudPreferences.Bounds top = KingdomHud.topBounds(width, height);

		// With label false the control draws nothing but a gold border on hover or focus, so the
		// HUD beneath stays visible.
		addRenderableWidget(new Control(top.x() + 3, top.y() + 2, 87, 17, "Menu ValvaTra", false,
			() -> HudKeys.activate(HudKeys.MAIN_MENU)).shortcut(HudKeys.MAIN_MENU));

		String[] names = {"Mon personnage", "Qu\u00eates & aventures", "Voyages", "M\u00e9tiers"};
		KeyMapping[] mappings = {HudKeys.CHARACTER, HudKeys.ADVENTURES, HudKeys.TRAVEL, HudKeys.ECONOMY};
		// names[i] and mappings[i] must stay aligned; mapping is copied to a local so each lambda
		// captures its own key.
		for (int i = 0; i < 4; i++) {
			KeyMapping mapping = mappings[i];
			addRenderableWidget(new Control(KingdomHud.shortcutX(top, i), top.y() + 2, 21, 17, names[i], false,
				() -> HudKeys.activate(mapping)).shortcut(mapping));
		}

		// Switches to the preferences mode inside this same screen rather than opening a new one.
		addRenderableWidget(new Control(width - 120, height - 58, 112, 18, "Pr\u00e9f\u00e9rences", true, () -> {
			settings = true;
			rebuildWidgets();
		}).shortcut(HudKeys.INTERFACE));
		addRenderableWidget(new Control(8, height - 58, 85, 18, "Fermer", true, this::onClose));
	}

	private int panelWidth() {
		// Capped at 380, shrinking to leave 6 px on each side and never below 1; a 300-wide window
		// gives 288, and panelX then gives 6.
		return Math.max(1, Math.min(380, width - 12));
	}

	private int panelHeight() {
		return Math.max(1, Math.min(208, height - 12));
	}

	private int panelX() {
		return (width - panelWidth()) / 2;
	}

	private int panelY() {
		return (height - panelHeight()) / 2;
	}

	private void initSettings() {
		int x = panelX();
		int y = panelY();
		int w = panelWidth();
		// Leaves 10 px of padding on each side. For w = 380: inside = 360, and three presets with
		// two 4 px gaps give presetW = (360 − 8) / 3 = 117.
		int inside = Math.max(1, w - 20);
		int gap = 4;
		int presetW = Math.max(1, (inside - gap * 2) / 3);
		String[] names = {"Complet", "R\u00e9duit", "Minimal"};
		HudPreferences.Preset[] presets = HudPreferences.Preset.values();
		for (int i = 0; i < 3; i++) {
			// Labels pair with Preset constants by declaration order, and only the first three
			// constants get buttons.
			HudPreferences.Preset preset = presets[i];
			String label = names[i] + (HudPreferences.preset() == preset ? " \u2713" : "");
			addRenderableWidget(new Control(x + 10 + i * (presetW + gap), y + 42, presetW, 18,
				label, true, () -> {
					HudPreferences.apply(preset);
					rebuildWidgets();
				}));
		}

		String[] labels = {
			"Bandeau : " + on(HudPreferences.shown),
			"Profil : " + on(HudPreferences.profile),
			"Qu\u00eate : " + on(HudPreferences.quests),
			"Groupe : " + on(HudPreferences.party),
			"Barre imp\u00e9riale : " + on(HudPreferences.hotbar),
			"Animations : " + (HudPreferences.animations ? "oui" : "non")
		};
		int optionW = Math.max(1, (inside - gap) / 2);
		for (int i = 0; i < labels.length; i++) {
			int choice = i;
			// i % 2 picks the column and i / 2 the row, with a 20 px pitch; option 3 lands in the
			// right column at y + 86, and with inside = 360 each is 178 wide.
			addRenderableWidget(new Control(x + 10 + (i % 2) * (optionW + gap), y + 66 + (i / 2) * 20,
				optionW, 18, labels[i], true, () -> {
					switch (choice) {
						case 0 -> HudPreferences.shown = !HudPreferences.shown;
						case 1 -> HudPreferences.profile = !HudPreferences.profile;
						case 2 -> HudPreferences.quests = !HudPreferences.quests;
						case 3 -> HudPreferences.party = !HudPreferences.party;
						case 4 -> HudPreferences.hotbar = !HudPreferences.hotbar;
						case 5 -> HudPreferences.animations = !HudPreferences.animations;
						default -> {
						}
					}
					// Saving comes before the rebuild so the relabelled buttons and the persisted
					// value agree.
					HudPreferences.save();
					rebuildWidgets();
				}));
		}

		addRenderableWidget(new Control(x + 10, y + 132, optionW, 18, "D\u00e9placer les \u00e9l\u00e9ments", true, () -> {
			editing = true;
			rebuildWidgets();
		}));
		addRenderableWidget(new Control(x + 10 + optionW + gap, y + 132, optionW, 18, "R\u00e9tablir par d\u00e9faut", true, () -> {
			HudPreferences.reset();
			rebuildWidgets();
		}));
		// Passing this as parent makes leaving the key binds screen return here.
		addRenderableWidget(new Control(x + 10, y + 154, inside, 18, "Touches et raccourcis", true,
			() -> minecraft.gui.setScreen(new KeyBindsScreen(this, minecraft.options))));
		addRenderableWidget(new Control(x + 10, y + panelHeight() - 25, inside, 18, "Termin\u00e9", true, this::onClose));
	}

	private void initEditor() {
		// Two buttons, each at most 160 wide, sit either side of the centre with a 6 px gap
		// between them.
		int w = Math.max(1, Math.min(160, (width - 20) / 2));
		addRenderableWidget(new Control(width / 2 - w - 3, height - 25, w, 18, "Retour aux pr\u00e9f\u00e9rences", true, () -> {
			finishDrag();
			editing = false;
			rebuildWidgets();
		}));
		addRenderableWidget(new Control(width / 2 + 3, height - 25, w, 18, "R\u00e9initialiser les positions", true, () -> {
			finishDrag();
			// No rebuild is needed, because the editor reads panel bounds again on every frame.
			HudPreferences.resetPositions();
		}));
	}

	private static String on(boolean value) {
		return value ? "oui" : "non";
	}

	/**
	 * Saves only when a panel was actually being dragged, but always clears the dragging flag.
	 */
	private void finishDrag() {
		if (dragged != null) {
			HudPreferences.save();
			dragged = null;
		}
		setDragging(false);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor g, int x, int y, float delta) {
		// No background is drawn, so the world stays visible behind the screen.
	}

	@Override
	public void onClose() {
		finishDrag();
		if (editing) {
			editing = false;
			rebuildWidgets();
		} else {
			minecraft.gui.setScreen(parent);
		}
	}

	@Override
	public void removed() {
		// Ends any drag so that a moved panel's position is saved before the screen goes away.
		finishDrag();
		super.removed();
	}

	@Override
	public void resize(int width, int height) {
		// Panel bounds depend on width and height, so any drag is ended before the resize rebuilds
		// the widgets.
		finishDrag();
		super.resize(width, height);
	}

	@Override
	public boolean keyPressed(KeyEvent key) {
		// The key that opens the shortcut screen also closes it, going through onClose so the
		// editor steps back first.
		if (HudKeys.SHORTCUTS.matches(key)) {
			onClose();
			return true;
		}
		return super.keyPressed(key);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
		// Widgets get the click first, so buttons win over the panels drawn beneath them.
		if (super.mouseClicked(e, dbl)) return true;
		// Button 1 is the right mouse button.
		if (editing && e.button() == 1) {
			HudPreferences.Panel[] panels = HudPreferences.Panel.values();
			// Searches panels in reverse declaration order, matching the render loop, which draws
			// later panels last, so the top-most outline is grabbed.
			for (int i = panels.length - 1; i >= 0; i--) {
				HudPreferences.Panel panel = panels[i];
				if (!HudPreferences.visible(panel)) continue;
				HudPreferences.Bounds b = KingdomHud.bounds(panel, width, height, true);
				if (b.contains(e.x(), e.y())) {
					dragged = panel;
					offsetX = e.x() - b.x();
					offsetY = e.y() - b.y();
					setFocused(null);
					setDragging(true);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
		if (editing && dragged != null && e.button() == 1) {
			HudPreferences.Bounds b = KingdomHud.bounds(dragged, width, height, true);
			// The new top-left is the cursor minus the grab offset: grabbing a panel at (40, 20)
			// with the cursor at (50, 30) and dragging to (100, 80) moves it to (90, 70).
			HudPreferences.move(dragged, e.x() - offsetX, e.y() - offsetY, width, height, b.width(), b.height());
			return true;
		}
		return super.mouseDragged(e, dx, dy);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent e) {
		// Only a right-button release with an active drag is consumed; other releases reach the
		// widgets.
		if (e.button() == 1 && dragged != null) {
			finishDrag();
			return true;
		}
		return super.mouseReleased(e);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
		// Same priority as init: editor, then settings, then the shortcut hint.
		if (editing) {
			KingdomHud.preview(g);
			PartyHud.preview(g);
			boolean any = false;
			for (HudPreferences.Panel panel : HudPreferences.Panel.values()) {
				if (!HudPreferences.visible(panel)) continue;
				any = true;
				HudPreferences.Bounds b = KingdomHud.bounds(panel, width, height, true);
				boolean hover = b.contains(mx, my);
				ImperialSkin.border(g, b.x(), b.y(), b.width(), b.height(),
					panel == dragged || hover ? RoyalTheme.GOLD : 0x906E5D43);
				if (panel == dragged || hover) {
					String label = panel.label;
					int lw = imperialFont.width(label) + 8;
					int lx = Math.clamp(b.x(), 0, Math.max(0, width - lw));
					// The label goes 12 px above the panel when there is room (y > 13), otherwise
					// 2 px below it; for y = 10 it sits under the panel. Both coordinates are then
					// clamped on screen.
					int ly = b.y() > 13 ? b.y() - 12 : b.y() + b.height() + 2;
					ly = Math.clamp(ly, 0, Math.max(0, height - 12));
					g.fill(lx, ly, lx + lw, ly + 11, 0xDE17212A);
					g.text(imperialFont, label, lx + 4, ly + 1, 0xFFF3DEB2, false);
				}
			}
			// A 45 px help strip at the bottom, behind the editor buttons placed at height − 25.
			int stripY = Math.max(0, height - 45);
			g.fill(0, stripY, width, height, 0xD017212A);
			String help = any ? "Aper\u00e7u \u00b7 Glisse les panneaux \u00b7 Positions enregistr\u00e9es"
				: "\u00c9l\u00e9ments masqu\u00e9s : active-les dans les pr\u00e9f\u00e9rences";
			g.text(imperialFont, ImperialSkin.fit(imperialFont, help, width - 16),
				8, stripY + 4, 0xFFF3DEB2, false);
		} else if (settings) {
			int x = panelX();
			int y = panelY();
			int w = panelWidth();
			ImperialSkin.frame(g, x, y, w, panelHeight());
			ImperialSkin.title(g, imperialFont, "MON INTERFACE", x + 10, y + 7, w - 20, RoyalTheme.GOLD);
			g.text(imperialFont, ImperialSkin.fit(imperialFont,
				"Choisis ton affichage et la place de tes panneaux.", w - 20), x + 10, y + 25, RoyalTheme.MUTED, false);
		} else {
			g.text(imperialFont, ImperialSkin.fit(imperialFont,
				"Clique sur un raccourci \u00b7 \u00c9chap pour jouer", width - 24), 12, height - 73, RoyalTheme.MUTED, true);
		}
		// Widgets are drawn after the backdrop so they appear on top of it.
		super.extractRenderState(g, mx, my, delta);
	}

	/**
	 * Width and height are clamped to 1 up to the screen size, then x and y so the whole button
	 * stays on screen; a 20-wide button asked at x = 90 on a 100-wide screen moves to x = 80.
	 */
	private final class Control extends Button {
		/**
		 * True draws a card with centred text; false draws only a hover border.
		 */
		private final boolean label;
		private KeyMapping shortcut;
		private String tooltipText = "";

		Control(int x, int y, int w, int h, String title, boolean label, Runnable action) {
			super(Math.clamp(x, 0, Math.max(0, HudControlsScreen.this.width
					- Math.clamp(w, 1, Math.max(1, HudControlsScreen.this.width)))),
				Math.clamp(y, 0, Math.max(0, HudControlsScreen.this.height
					- Math.clamp(h, 1, Math.max(1, HudControlsScreen.this.height)))),
				Math.clamp(w, 1, Math.max(1, HudControlsScreen.this.width)),
				Math.clamp(h, 1, Math.max(1, HudControlsScreen.this.height)),
				Component.literal(title), b -> action.run(), DEFAULT_NARRATION);
			this.label = label;
			refreshTooltip();
		}

		Control shortcut(KeyMapping mapping) {
			shortcut = mapping;
			refreshTooltip();
			return this;
		}

		/**
		 * Called every frame so a rebinding shows up without a rebuild, yet the Tooltip is
		 * recreated only when the text actually changes.
		 */
		private void refreshTooltip() {
			String value = getMessage().getString();
			if (shortcut != null) value += "\n" + HudKeys.shortcutLabel(shortcut);
			if (!value.equals(tooltipText)) {
				tooltipText = value;
				setTooltip(Tooltip.create(ImperialTypography.body(value)));
			}
		}

		@Override
		protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float delta) {
			refreshTooltip();
			if (label) ImperialSkin.card(g, getX(), getY(), getWidth(), getHeight(), isHoveredOrFocused(), true);
			else if (isHoveredOrFocused()) ImperialSkin.border(g, getX(), getY(), getWidth(), getHeight(), RoyalTheme.GOLD);
			if (label) {
				String text = ImperialSkin.fit(imperialFont, getMessage().getString(), getWidth() - 8);
				// Vertical centring assumes text 9 px tall.
				g.text(imperialFont, text, getX() + (getWidth() - imperialFont.width(text)) / 2,
					getY() + (getHeight() - 9) / 2, RoyalTheme.INK, false);
			}
		}
	}
}
