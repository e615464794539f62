/*
 * Declares the mod's shortcut key mappings in one category and turns presses into actions, either
 * opening a mod screen or sending a server command. tick polls every mapping on each call and
 * fires at most one, only on a fresh press while the player is alive, no screen or overlay is
 * open, the window is active and the connection is the same as on the previous tick. activate lets
 * screens fire a mapping directly, closing the current screen first. forCommand and forSection map
 * command strings and section indices back to mappings.
 */
package fr.valvatra.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashSet;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.Identifier;

public final class HudKeys {
	public static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
		Identifier.fromNamespaceAndPath("valvatra", "shortcuts"));

	/**
	 * Numbers below are default GLFW key codes (Backspace, 9, O, Q); unknown means the key starts
	 * unbound.
	 */
	public static final KeyMapping SHORTCUTS = key("shortcuts", 259);
	public static final KeyMapping MAIN_MENU = key("menu", 57);
	public static final KeyMapping CHARACTER = key("character", 79);
	public static final KeyMapping TRAVEL = key("travel", InputConstants.UNKNOWN.getValue());
	public static final KeyMapping ADVENTURES = key("adventures", InputConstants.UNKNOWN.getValue());
	public static final KeyMapping TOTEM = key("totem", InputConstants.UNKNOWN.getValue());
	public static final KeyMapping ECONOMY = key("economy", InputConstants.UNKNOWN.getValue());
	public static final KeyMapping COMMUNITY = key("community", InputConstants.UNKNOWN.getValue());
	public static final KeyMapping INTERFACE = key("interface", InputConstants.UNKNOWN.getValue());
	public static final KeyMapping WIKI = key("wiki", InputConstants.UNKNOWN.getValue());
	public static final KeyMapping MAP = key("map", 81);

	private static final KeyMapping[] MAPPINGS = {
		MAIN_MENU, CHARACTER, TRAVEL, ADVENTURES, TOTEM, ECONOMY, COMMUNITY, INTERFACE, WIKI, MAP, SHORTCUTS
	};
	/**
	 * Down state of each mapping as of the previous tick, indexed like MAPPINGS, so a key that
	 * stays held does not fire again.
	 */
	private static final boolean[] held = new boolean[MAPPINGS.length];
	/**
	 * Compared by identity to detect a new or lost connection between ticks.
	 */
	private static Object connection;

	private HudKeys() {
	}

	private static KeyMapping key(String name, int defaultKey) {
		return new ShortcutMapping("key.valvatra." + name, defaultKey);
	}

	/**
	 * Keeps the given keys in order and adds ours only when no mapping of the same name is
	 * present; if nothing is added, the same array is returned.
	 */
	public static KeyMapping[] append(KeyMapping[] keys) {
		HashSet<String> names = new HashSet<>();
		ArrayList<KeyMapping> result = new ArrayList<>(keys.length + MAPPINGS.length);
		for (KeyMapping mapping : keys) {
			result.add(mapping);
			names.add(mapping.getName());
		}
		for (KeyMapping mapping : MAPPINGS) if (names.add(mapping.getName())) result.add(mapping);
		return result.size() == keys.length ? keys : result.toArray(KeyMapping[]::new);
	}

	public static KeyMapping[] mappings() {
		// A copy, so callers cannot reorder the array that held is indexed by.
		return MAPPINGS.clone();
	}

	public static String shortcutLabel(KeyMapping mapping) {
		if (mapping == null) return "";
		return "Raccourci : " + (mapping.isUnbound() ? "non attribu\u00e9" : mapping.getTranslatedKeyMessage().getString());
	}

	public static KeyMapping forCommand(String command) {
		if (command == null) return null;
		return switch (command) {
			case "valvatra totem ouvrir", "valvatra totem hotel" -> TOTEM;
			case "valvatra totem aventures" -> ADVENTURES;
			case "valvatra totem voyages" -> TRAVEL;
			case "valvatra espace personnage" -> CHARACTER;
			case "valvatra totem economie", "@professions" -> ECONOMY;
			case "valvatra communaute" -> COMMUNITY;
			case "@hud" -> INTERFACE;
			default -> null;
		};
	}

	/**
	 * Indices agree with the SkarScreen sections opened in open: 1 travel, 3 totem, 4 adventures.
	 */
	public static KeyMapping forSection(int section) {
		return switch (section) {
			case 0 -> CHARACTER;
			case 1 -> TRAVEL;
			case 2 -> ECONOMY;
			case 3 -> TOTEM;
			case 4 -> ADVENTURES;
			default -> null;
		};
	}

	public static void activate(KeyMapping mapping) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null || !mc.player.isAlive()
			|| mc.player.isRemoved() || !InventoryAccessButton.available()) return;
		boolean known = false;
		// Only this class's own mappings are accepted, matched by identity.
		for (KeyMapping candidate : MAPPINGS) {
			if (candidate == mapping) {
				known = true;
				break;
			}
		}
		if (!known) return;
		mc.gui.setScreen(null);
		open(mc, mapping);
	}

	public static void tick() {
		ArmorVisibility.tick();
		Minecraft mc = Minecraft.getInstance();
		ClientPacketListener activeConnection = mc.getConnection();
		// False on the first tick after joining or switching servers, so clicks queued at that
		// moment are drained without firing.
		boolean sameConnection = activeConnection == connection;
		connection = activeConnection;
		boolean ready = sameConnection && mc.level != null && mc.player != null
			&& mc.player.isAlive() && !mc.player.isRemoved() && mc.gui.screen() == null
			&& mc.gui.overlay() == null && mc.isWindowActive() && InventoryAccessButton.available();
		int chosen = -1;
		for (int i = 0; i < MAPPINGS.length; i++) {
			KeyMapping mapping = MAPPINGS[i];
			boolean clicked = false;
			while (mapping.consumeClick()) clicked = true;
			boolean down = ((ShortcutMapping) mapping).held();
			// The first eligible mapping in MAPPINGS order wins, and only if it was not already
			// held on the previous tick.
			if (ready && clicked && !held[i] && !mapping.isUnbound() && chosen < 0) chosen = i;
			// Updated for every mapping, fired or not, so the fresh-press test stays correct on
			// the next tick.
			held[i] = down;
		}
		if (chosen >= 0) open(mc, MAPPINGS[chosen]);
	}

	private static void open(Minecraft mc, KeyMapping mapping) {
		if (mapping == MAIN_MENU) mc.gui.setScreen(new SkarScreen(null));
		else if (mapping == CHARACTER) send(mc, "valvatra espace personnage");
		else if (mapping == TRAVEL) {
			// Without the totem feature, travel, adventures and totem fall back to the matching
			// SkarScreen section.
			if (CareerProgress.totemEnabled()) send(mc, "valvatra totem voyages");
			else mc.gui.setScreen(new SkarScreen(null, 1));
		}
		else if (mapping == ADVENTURES) {
			if (CareerProgress.totemEnabled()) send(mc, "valvatra totem aventures");
			else mc.gui.setScreen(new SkarScreen(null, 4));
		}
		else if (mapping == TOTEM) {
			if (CareerProgress.totemEnabled()) send(mc, CareerProgress.community()
				? "valvatra totem ouvrir" : "valvatra totem hotel");
			else mc.gui.setScreen(new SkarScreen(null, 3));
		}
		else if (mapping == ECONOMY) mc.gui.setScreen(new ProfessionScreen(null));
		else if (mapping == COMMUNITY) send(mc, "valvatra communaute");
		else if (mapping == INTERFACE) mc.gui.setScreen(HudControlsScreen.preferences(null));
		else if (mapping == WIKI) mc.gui.setScreen(new WikiScreen(null));
		else if (mapping == MAP) mc.gui.setScreen(new KingdomMapScreen(null));
		else if (mapping == SHORTCUTS) mc.gui.setScreen(new HudControlsScreen(null));
	}

	private static void send(Minecraft mc, String command) {
		// mc.player is assumed non-null; both callers check it before open runs.
		mc.player.connection.sendCommand(command);
	}

	private static final class ShortcutMapping extends KeyMapping {
		ShortcutMapping(String name, int defaultKey) {
			super(name, defaultKey, CATEGORY);
		}

		boolean held() {
			// Uses isDown, or for keyboard keys with a non-negative code a direct poll of the key
			// state; mouse-bound mappings rely on isDown alone.
			return !isUnbound() && (isDown() || key.getType() == InputConstants.Type.KEYBOARD
				&& key.getValue() >= 0 && InputConstants.isKeyDown(key.getValue()));
		}
	}
}
