// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
  int nextInt(int bound);

  double nextDouble();

  static RandomSource create() {
    Random random = new Random();
    return new RandomSource() {
      @Override public int nextInt(int bound) { return random.nextInt(bound); }

      @Override public double nextDouble() { return random.nextDouble(); }
    };
  }
}
