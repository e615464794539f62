/*
 * Keeps the client's view of profession progress for one server connection and feeds it into the
 * UI. receive parses each JSON payload into per-profession XP and hands it to one shared
 * ProfessionProgressState. It also records which connection sent the payload and when. active
 * gates the other accessors on that connection, on a payload younger than 15 seconds and on an
 * enabled state. jobs, level and popup read the state through that gate and report level 100 for
 * the FONDATEUR role, and character adds a professions button to the character workspace through
 * reflection, placed by characterLayout.
 */
package fr.valvatra.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

public final class ProfessionProgressClient {
	private static final ProfessionProgressState state = new ProfessionProgressState();
	/**
	 * Connection of the last payload and its System.nanoTime; active compares both against the
	 * current player connection and the clock.
	 */
	private static Object source;
	private static long received;

	private ProfessionProgressClient() {}

	public static void receive(Object connection, JsonObject data, long characterXp) {
		// Captured before the update so that a change in enabled status can trigger a screen
		// refresh at the end.
		boolean wasEnabled = state.enabled(source);
		boolean enabled = data.has("professionSystem") && data.get("professionSystem").getAsBoolean();
		LinkedHashMap<String, Long> values = new LinkedHashMap<>();
		// Any runtime failure inside the try falls back to a disabled snapshot instead of
		// propagating. That includes a missing professions array, a malformed row, or the state
		// rejecting a set that is not the six jobs.
		try {
			if (enabled)
				for (JsonElement row : data.getAsJsonArray("professions")) {
					JsonObject job = row.getAsJsonObject();
					String id = job.get("id").getAsString();
					long xp = job.get("xp").getAsLong();
					// Negative XP or a duplicated id invalidates the whole payload
					if (xp < 0 || values.put(id, xp) != null)
						throw new IllegalArgumentException("XP métier invalide");
				}
			state.receive(connection, enabled, characterXp, values, System.nanoTime());
		} catch (RuntimeException invalid) {
			state.receive(connection, false, characterXp, Map.of(), System.nanoTime());
		}
		// Recorded for invalid and disabled payloads too, so the 15-second window checked by
		// active restarts on every call.
		source = connection;
		received = System.nanoTime();
		if (wasEnabled != state.enabled(source))
			refreshCharacter();
	}

	/**
	 * When progress is no longer active, an open ProfessionScreen is closed; otherwise an open
	 * WorkspaceScreen is rebuilt so that character can add or leave out the button. Reflection
	 * failures are ignored.
	 */
	private static void refreshCharacter() {
		Minecraft mc = Minecraft.getInstance();
		if (mc == null || mc.gui == null)
			return;
		Screen screen = mc.gui.screen();
		if (screen instanceof ProfessionScreen jobs && !active()) {
			jobs.onClose();
			return;
		}
		// Rebuild the workspace widgets so the professions button appears or disappears
		if (screen instanceof WorkspaceScreen)
			try {
				var method = Screen.class.getDeclaredMethod("rebuildWidgets");
				method.setAccessible(true);
				method.invoke(screen);
			} catch (ReflectiveOperationException ignored) {}
	}

	/**
	 * True only while the player's connection is the one that sent the last payload, that payload
	 * is under 15 seconds old and the state is enabled. A negative time difference counts as
	 * stale. Callers otherwise fall back to an empty list, level 1 or null.
	 */
	public static boolean active() {
		Minecraft mc = Minecraft.getInstance();
		return mc != null && mc.player != null && mc.player.connection == source
				&& System.nanoTime() - received >= 0 && System.nanoTime() - received < 15_000_000_000L
				&& state.enabled(source);
	}

	public static List<ProfessionProgressState.Job> jobs() {
		if (!active())
			return List.of();
		List<ProfessionProgressState.Job> values = state.jobs(source);
		if (!founder())
			return values;
		// For FONDATEUR each job keeps its XP, floor and ceiling but reports level 100, returned
		// as an immutable copy.
		ArrayList<ProfessionProgressState.Job> result = new ArrayList<>();
		for (ProfessionProgressState.Job job : values)
			result.add(new ProfessionProgressState.Job(job.id(), job.name(), job.xp(), 100, job.floor(), job.ceiling()));
		return List.copyOf(result);
	}

	public static int level(String id) {
		// Inactive progress gives 1, the same default the state returns for an unknown job.
		return active() ? (founder() ? 100 : state.level(source, id)) : 1;
	}

	static ProfessionProgressState.Popup popup() {
		if (!active())
			return null;
		ProfessionProgressState.Popup event = state.popup(source, System.nanoTime(), HudPreferences.animations);
		// Character XP popups are left as they are; job popups for FONDATEUR show level 100 with a
		// full bar.
		if (event == null || event.type().equals("PERSONNAGE") || !founder())
			return event;
		return new ProfessionProgressState.Popup(event.type(), event.label(), event.xp(), 100, event.gain(), 1);
	}

	/**
	 * Returns {x, y, width, height} of the professions button. With w=300 and h=260 at the origin,
	 * bx=120, bw=165 and step=17, giving {120, 78, 165, 16}. Below h=193 the layout is compact:
	 * with h=180, first=(165-6)/2=79, so the button is {205, 72, 80, 20}, beside the interface
	 * button that character shrinks to the same width of 79.
	 */
	static int[] characterLayout(int x, int y, int w, int h) {
		int bx = x + (w * 2 / 5), bw = (w * 3 / 5) - 15;
		int step = h < 250 ? 14 : 17;
		if (h < 193) {
			int first = (bw - 6) / 2;
			return new int[] {bx + first + 6, y + h - 108, bw - first - 6, 20};
		}
		return new int[] {bx, y + 44 + step * 2, bw, h < 250 ? 13 : 16};
	}

	public static void character(WorkspaceScreen screen) {
		if (!active())
			return;
		try {
			Class<WorkspaceScreen> type = WorkspaceScreen.class;
			Field kind = type.getDeclaredField("kind");
			kind.setAccessible(true);
			// Only the workspace whose private kind is personnage gets the button.
			if (!kind.get(screen).equals("personnage"))
				return;
			int[] b = new int[4];
			String[] names = {"x", "y", "w", "h"};
			for (int i = 0; i < 4; i++) {
				Field f = type.getDeclaredField(names[i]);
				f.setAccessible(true);
				b[i] = f.getInt(screen);
			}
			boolean compact = b[3] < 193;
			// Equal to bw in characterLayout, so (width - 6) / 2 below matches first there.
			int width = (b[2] * 3 / 5) - 15;
			// In compact layout the interface button shares its row with the professions button
			if (compact)
				for (GuiEventListener child : screen.children())
					if (child instanceof Button button && button.getMessage().getString().equals("Mon interface")) {
						button.setWidth((width - 6) / 2);
						// After the rename a later call no longer finds Mon interface, so the
						// shrink happens once per widget set.
						button.setMessage(ImperialTypography.body("Interface"));
						break;
					}
			b = characterLayout(b[0], b[1], b[2], b[3]);
			// Stops if the button already exists, so repeated calls do not add a second one.
			for (GuiEventListener child : screen.children())
				if (child instanceof Button button && button.getMessage().getString().equals("Mes métiers ›"))
					return;
			var method = type.getDeclaredMethod("button", String.class, int.class, int.class, int.class,
					Runnable.class);
			method.setAccessible(true);
			// Built through the screen's private button factory, which takes no height, so the
			// height is set afterwards. A click opens ProfessionScreen with this screen passed in.
			Button button = (Button) method.invoke(screen, "Mes métiers ›", b[0], b[1], b[2],
					(Runnable) () -> Minecraft.getInstance().gui.setScreen(new ProfessionScreen(screen)));
			button.setHeight(b[3]);
			button.setTooltip(Tooltip.create(ImperialTypography.body(
					"Agriculture, Bûcheron, Mineur, Forgeron, Maroquinier et Constructeur.\nNiveaux indépendants, XP et crafts débloqués.")));
		} catch (ReflectiveOperationException ignored) {}
	}

	/**
	 * Role check that drives the level-100 override in jobs, level and popup.
	 */
	private static boolean founder() {
		return CareerProgress.role().equals("FONDATEUR");
	}
}
