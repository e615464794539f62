// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level.block;

import java.util.function.Function;

/** One value per dye colour. */
public final class ColorSet<T> {
  private final T white, lightGray, gray, black, brown, red, blue;

  ColorSet(Function<String, T> factory) {
    white = factory.apply("white");
    lightGray = factory.apply("light_gray");
    gray = factory.apply("gray");
    black = factory.apply("black");
    brown = factory.apply("brown");
    red = factory.apply("red");
    blue = factory.apply("blue");
  }

  public T white() { return white; }

  public T lightGray() { return lightGray; }

  public T gray() { return gray; }

  public T black() { return black; }

  public T brown() { return brown; }

  public T red() { return red; }

  public T blue() { return blue; }
}
