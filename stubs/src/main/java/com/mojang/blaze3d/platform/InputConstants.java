// Stand-in for the game engine's API: only the members this project uses.
package com.mojang.blaze3d.platform;

public final class InputConstants {
  public static final Key UNKNOWN = new Key(Type.KEYBOARD, -1);

  private InputConstants() {
  }

  /**
   * Always false; the engine asks GLFW.
   */
  public static boolean isKeyDown(int key) {
    return false;
  }

  public enum Type { KEYBOARD }

  public static final class Key {
    private final Type type;
    private final int value;

    public Key(Type type, int value) {
      this.type = type;
      this.value = value;
    }

    public Type getType() {
      return type;
    }

    public int getValue() {
      return value;
    }
  }
}
