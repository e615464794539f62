/*
 * Turns experience into a career level, a bonus of 2 per level above 1, and the experience bounds
 * of the current level.
 */
package fr.valvatra.protocol;

/**
 * Level L needs (L-1)^2*100 xp.
 */
public final class CareerMath {
  public static int level(long xp) {
    return 1 + (int) Math.sqrt(Math.max(0, xp) / 100D);
  }

  public static long bonus(long xp) {
    return 2L * (level(xp) - 1);
  }

  public static long floor(long xp) {
    long n = level(xp) - 1;
    return n * n * 100L;
  }

  public static long ceiling(long xp) {
    long n = level(xp);
    return n * n * 100L;
  }

  /**
   * For example, at 450 xp: level 3, floor 400, ceiling 900, progress 50/500 = 0.1.
   */
  public static double progress(long xp) {
    return Math.clamp((xp - floor(xp)) / (double) (ceiling(xp) - floor(xp)), 0D, 1D);
  }
}
