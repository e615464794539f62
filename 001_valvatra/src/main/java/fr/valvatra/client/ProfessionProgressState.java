/*
 * Holds the last accepted profession snapshot for one connection and turns XP increases between
 * snapshots into queued popups. receive does one of three things: it resets to a disabled state,
 * takes a first snapshot as a baseline, or diffs the new values against the old ones through
 * update, which queues or merges one Gain per type. pump shows one Gain at a time for TTL and
 * promotes the oldest pending one. popup turns the Gain being shown into a Popup whose bar fills
 * over FILL. Reads return defaults unless the given connection is the stored one.
 */
package fr.valvatra.client;

import fr.valvatra.protocol.ProfessionMath;
import fr.valvatra.protocol.ProfessionRecipeRules;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ProfessionProgressState {
	/**
	 * Display time of one popup, 3 seconds; FILL is the bar animation time, 0.25 seconds; both are
	 * in nanoseconds.
	 */
	public static final long TTL = 3_000_000_000L;
	public static final long FILL = 250_000_000L;
	private Object source;
	private boolean enabled;
	/**
	 * Last character XP, the baseline for PERSONNAGE gains.
	 */
	private long general;
	public record Job(String id, String name, long xp, int level, long floor, long ceiling) {
		public static Job of(String id, long xp) {
			// XP is clamped into 0..MAX_XP before the level, floor and ceiling are derived from
			// it.
			long total = Math.clamp(xp, 0L, ProfessionMath.MAX_XP);
			int level = ProfessionMath.level(total);
			return new Job(id, ProfessionRecipeRules.jobName(id), total, level, ProfessionMath.floor(level),
					ProfessionMath.ceiling(level));
		}

		public double fraction() {
			// Full bar at the maximum level.
			return level >= ProfessionMath.MAX_LEVEL ? 1 : ProfessionMath.progress(xp);
		}
	}
	public record Popup(String type, String label, long xp, int level, long gain, double fraction) {}
	private static final class Gain {
		final String type;
		/**
		 * previous and xp hold the XP before and after the latest change, and gain is the total
		 * added while queued or shown. shownAt is when pump promoted the entry, and changedAt
		 * restarts the fill animation.
		 */
		long previous, xp, gain, shownAt, changedAt;
		boolean started;
		Gain(String type, long previous, long xp, long gain, long now) {
			this.type = type;
			this.previous = previous;
			this.xp = xp;
			this.gain = gain;
			changedAt = now;
		}
	}
	private Map<String, Job> jobs = Map.of();
	private Gain current;
	/**
	 * Gains waiting to be shown, keyed by type; insertion order decides which one pump shows next.
	 */
	private final LinkedHashMap<String, Gain> pending = new LinkedHashMap<>();

	public boolean enabled(Object connection) {
		return enabled && source == connection;
	}

	public List<Job> jobs(Object connection) {
		// Listed in JOBS order, with ids missing from the map dropped.
		return enabled(connection) ? ProfessionRecipeRules.JOBS.stream().map(jobs::get)
				.filter(Objects::nonNull).toList() : List.of();
	}
	public int level(Object connection, String job) {
		Job found = enabled(connection) ? jobs.get(job) : null;
		return found == null ? 1 : found.level;
	}
	public void receive(Object connection, boolean active, long character, Map<String, Long> values, long now) {
		// Negative character XP is treated as 0.
		character = Math.max(0, character);
		if (!active || connection == null) {
			source = connection;
			enabled = false;
			jobs = Map.of();
			pending.clear();
			current = null;
			general = character;
			return;
		}
		// Needs exactly six entries covering every id in JOBS; anything else throws, and
		// ProfessionProgressClient turns that into a disabled snapshot.
		if (values.size() != 6 || !values.keySet().containsAll(ProfessionRecipeRules.JOBS))
			throw new IllegalArgumentException("Six métiers requis");
		LinkedHashMap<String, Job> next = new LinkedHashMap<>();
		for (String id : ProfessionRecipeRules.JOBS)
			next.put(id, Job.of(id, values.get(id)));
		// First snapshot for this connection: take it as baseline without popups
		if (!enabled || source != connection) {
			source = connection;
			enabled = true;
			general = character;
			jobs = Map.copyOf(next);
			pending.clear();
			current = null;
			return;
		}
		// The first pump expires an old popup before new gains can merge into it; the second
		// promotes a gain queued by this snapshot when nothing is showing.
		pump(now);
		update("PERSONNAGE", general, character, now);
		for (String id : ProfessionRecipeRules.JOBS)
			update(id, jobs.get(id).xp, next.get(id).xp, now);
		general = character;
		jobs = Map.copyOf(next);
		pump(now);
	}
	private void update(String type, long old, long total, long now) {
		// A drop in XP cancels any queued or shown popup of that type instead of showing a loss.
		if (total < old) {
			pending.remove(type);
			if (current != null && current.type.equals(type))
				current = null;
			return;
		}
		long difference = total - old;
		if (difference == 0)
			return;
		// A gain for a type already shown or queued merges into that entry. For example, +40 then
		// +25 shows a gain of 65, and previous becomes the XP before the second change. changedAt
		// restarts the fill, while shownAt, and with it the TTL, stays as it was.
		Gain found = current != null && current.type.equals(type) ? current : pending.get(type);
		if (found == null) {
			found = new Gain(type, old, total, difference, now);
			pending.put(type, found);
		} else {
			found.previous = found.xp;
			found.xp = total;
			// Saturates at Long.MAX_VALUE instead of overflowing.
			found.gain = difference > Long.MAX_VALUE - found.gain ? Long.MAX_VALUE : found.gain + difference;
			found.changedAt = now;
		}
	}
	private void pump(long now) {
		// A negative elapsed time also ends the popup, so it does not stay up when the clock reads
		// earlier than shownAt.
		if (current != null && (now - current.shownAt >= TTL || now - current.shownAt < 0))
			current = null;
		if (current == null && !pending.isEmpty()) {
			String key = pending.keySet().iterator().next();
			current = pending.remove(key);
			current.started = true;
			current.shownAt = now;
			current.changedAt = now;
		}
	}
	public Popup popup(Object connection, long now, boolean animations) {
		if (!enabled(connection))
			return null;
		pump(now);
		if (current == null)
			return null;
		Gain event = current;
		boolean character = event.type.equals("PERSONNAGE");
		int level = character ? ProgressFeedback.level(event.xp) : ProfessionMath.level(event.xp);
		int before = character ? ProgressFeedback.level(event.previous) : ProfessionMath.level(event.previous);
		double target = character ? ProgressFeedback.progress(event.xp) : ProfessionMath.progress(event.xp);
		// After a level-up the bar starts from empty rather than from the old level's fraction.
		// Going from 0.2 to 0.6, 125 ms after changedAt gives 0.2 + 0.4 * 0.5 = 0.4. If target is
		// below from, the bar shows target at once.
		double from = level == before ? (character ? ProgressFeedback.progress(event.previous)
				: ProfessionMath.progress(event.previous)) : 0;
		// Animate the bar from the previous fraction to the target over FILL nanoseconds
		double fraction = animations ? Math.min(from, target)
				+ (target - Math.min(from, target)) * Math.clamp(
						Math.max(0, now - event.changedAt) / (double) FILL, 0, 1) : target;
		// The label is XP personnage or XP followed by the job name, and the fraction is clamped
		// to 0..1.
		return new Popup(event.type, "XP " + (character ? "personnage"
				: ProfessionRecipeRules.jobName(event.type)), event.xp, level, event.gain,
				Math.clamp(fraction, 0, 1));
	}
}
