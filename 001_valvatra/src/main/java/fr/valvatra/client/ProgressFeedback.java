/*
 * Computes a square-root level curve over total XP and turns incoming XP totals into an animated
 * bar fill and a short-lived gain counter. Callers pass each new total to receive with a
 * connection object and a nanosecond timestamp, then read fill and gain with the same object and
 * clock. A different connection object resets the state instead of animating, because the object
 * is compared by reference.
 */
package fr.valvatra.client;

/** Client-side calculations for progress-bar animation and recent XP gains. */
public final class ProgressFeedback {
    public static final long FILL_NANOS = 250_000_000L;
    public static final long TTL_NANOS = 3_000_000_000L;

    private Object connection;
    private boolean initialized;
    private long xp;
    private long gain;
    private long gainedAt;
    private double fillFrom;

    /**
     * Level is 1 + floor(sqrt(total / 100)); the floating estimate is corrected by integer loops
     * that compare by division to avoid overflow. Total 2500 gives 25 units, n 5 and level 6;
     * negative totals count as 0.
     */
    public static int level(long total) {
        long units = Math.max(0, total) / 100L;
        long n = (long) Math.sqrt(units);
        while (n + 1L <= units / (n + 1L)) n++;
        while (n > 0L && n > units / n) n--;
        return 1 + (int) n;
    }

    /**
     * Floor is (level - 1)² × 100 and ceiling level² × 100, so 3000 XP lies between 2500 and 3600;
     * the ceiling saturates at Long.MAX_VALUE rather than overflowing.
     */
    public static long floor(long total) {
        long n = level(total) - 1;
        return n * n * 100L;
    }

    public static long ceiling(long total) {
        long n = level(total);
        return n > Long.MAX_VALUE / 100L / n ? Long.MAX_VALUE : n * n * 100L;
    }

    /**
     * 3000 XP gives (3000 - 2500) / (3600 - 2500), about 0.45.
     */
    public static double progress(long total) {
        total = Math.max(0, total);
        long floor = floor(total);
        long ceiling = ceiling(total);
        return ceiling <= floor
                ? 1.0D
                : Math.clamp((double) (total - floor) / (ceiling - floor), 0.0D, 1.0D);
    }

    public void receive(Object source, boolean active, long total, long now) {
        total = Math.max(0, total);
        // Inactive feedback or a null source records the total but leaves the state uninitialized,
        // so fill returns 0 until an active update arrives.
        if (!active || source == null) {
            connection = source;
            initialized = false;
            xp = total;
            gain = 0;
            fillFrom = progress(total);
            return;
        }
        // The first total on a connection only sets the baseline, so joining does not show the
        // whole XP balance as a gain.
        if (!initialized || source != connection) {
            connection = source;
            initialized = true;
            xp = total;
            gain = 0;
            fillFrom = progress(total);
            return;
        }
        if (total < xp) {
            xp = total;
            gain = 0;
            // XP went down: show the new value without animating.
            fillFrom = progress(total);
            return;
        }

        long oldXp = xp;
        long added = total - xp;
        xp = total;
        if (added <= 0) return;

        // When a level is crossed, the bar fills again from empty.
        fillFrom = level(oldXp) == level(total) ? progress(oldXp) : 0.0D;
        // Gains within the 3-second window add up and saturate: 40 XP, then 60 XP a second later,
        // reports 100, and the window restarts at the second gain.
        long previous = gain(source, now);
        gain = added > Long.MAX_VALUE - previous ? Long.MAX_VALUE : previous + added;
        gainedAt = now;
    }

    public double fill(Object source, boolean animations, long now) {
        if (!initialized || source != connection) return 0.0D;
        double target = progress(xp);
        if (!animations || gain(source, now) == 0) return target;
        // Linear fill from fillFrom to the target over 250 ms: from 0.2 to 0.6, 125 ms after the
        // gain gives 0.4. Taking the minimum with the target keeps the bar from moving backwards.
        double delta = Math.clamp(Math.max(0, now - gainedAt) / (double) FILL_NANOS, 0.0D, 1.0D);
        double from = Math.min(target, fillFrom);
        return Math.clamp(from + (target - from) * delta, 0.0D, 1.0D);
    }

    /**
     * The stored gain counts only for the current connection and for 3 seconds after the last
     * gain; a clock reading earlier than gainedAt also yields 0.
     */
    public long gain(Object source, long now) {
        long age = now - gainedAt;
        return !initialized || source != connection || age < 0 || age >= TTL_NANOS
                ? 0
                : gain;
    }
}
