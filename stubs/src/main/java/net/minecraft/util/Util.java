// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.util;

public final class Util {
  private Util() {}

  /** Milliseconds of a monotonic clock. */
  public static long getMillis() { return System.nanoTime() / 1_000_000L; }
}
