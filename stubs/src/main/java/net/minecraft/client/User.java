// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client;

public final class User {
  private final String name;

  public User(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
