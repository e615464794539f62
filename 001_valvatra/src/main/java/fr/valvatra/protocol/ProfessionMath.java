/*
 * XP curve for levels 1 to 50. Leaving level L costs 100+25L+5L² XP, and a level's floor is the
 * sum of the costs of every lower level. Level inputs are clamped to 1..50 and XP inputs to
 * 0..MAX_XP.
 */
package fr.valvatra.protocol;

import static java.lang.Math.max;
import static java.lang.Math.min;

public final class ProfessionMath {
	private ProfessionMath() { }

	public static final int MAX_LEVEL = 50;
	/**
	 * Equals floor(50), the cost sum for levels 1 to 49: 4900 + 30625 + 202125.
	 */
	public static final long MAX_XP = 237_650L;

	public static long xpToNext(int level) {
		int current = max(1, min(MAX_LEVEL, level));
		// Example: level 1 costs 100+25+5=130 and level 2 costs 100+50+20=170, so floor(3)=300.
		return current >= MAX_LEVEL ? 0 : 100L + 25L * current + 5L * current * current;
	}

	public static long floor(int level) {
		int target = max(1, min(MAX_LEVEL, level));
		long total = 0;
		for (int current = 1; current < target; current++) total += xpToNext(current);
		return total;
	}

	public static long xpForLevel(int level) {
		return floor(level);
	}

	/** Total XP required to leave the current level. At level 50 this equals the level's floor. */
	public static long ceiling(int level) {
		int current = max(1, min(MAX_LEVEL, level));
		return floor(current) + xpToNext(current);
	}

	public static int level(long xp) {
		long capped = max(0, min(MAX_XP, xp));
		int current = 1;
		while (current < MAX_LEVEL && capped >= ceiling(current)) current++;
		return current;
	}

	public static double progress(long xp) {
		int current = level(xp);
		if (current == MAX_LEVEL) return 1.0;
		// Example: xp 200 gives level 2 (130 ≤ 200 < 300), so progress is (200−130)/170 ≈ 0.41.
		return (double) (max(0, xp) - floor(current)) / xpToNext(current);
	}

	public static long remaining(long xp) {
		return max(0, ceiling(level(xp)) - max(0, xp));
	}
}
