// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.multiplayer;

public class ServerData {
  public String name;
  public String ip;

  public ServerData(String name, String ip) {
    this.name = name;
    this.ip = ip;
  }
}
