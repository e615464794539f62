// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client;

public final class Options {
  public final KeyMapping keyPlayerList = new KeyMapping("key.playerlist", 258, KeyMapping.Category.MULTIPLAYER);
  public KeyMapping[] keyMappings = {keyPlayerList};
}
