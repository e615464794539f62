// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.multiplayer.resolver;

import java.net.IDN;

/** Host and port of a server ("host", "host:port", "[v6]:port"); the port defaults to 25565. */
public final class ServerAddress {
  /**
   * Splits host and port by hand: "[::1]:80" gives host ::1 and port 80, "a:b:c" keeps the whole
   * text with port 25565, and "h:70000" fails, so parseString returns INVALID.
   */
  private static final ServerAddress INVALID = new ServerAddress("server.invalid", 25565);
  private final String host;
  private final int port;

  public ServerAddress(String host, int port) {
    this.host = host;
    this.port = port;
  }

  public String getHost() {
    try {
      return IDN.toASCII(host);
    } catch (IllegalArgumentException e) {
      return "";
    }
  }

  public int getPort() { return port; }

  public static ServerAddress parseString(String text) {
    ServerAddress address = parse(text);
    return address == null ? INVALID : address;
  }

  public static boolean isValidAddress(String text) {
    ServerAddress address = parse(text);
    if (address == null || address.host.isEmpty()) return false;
    try {
      IDN.toASCII(address.host);
      return true;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  private static ServerAddress parse(String text) {
    if (text == null) return null;
    String host = text, port = null;
    if (text.startsWith("[")) {
      int close = text.indexOf(']');
      if (close < 0) return null;
      host = text.substring(1, close);
      String rest = text.substring(close + 1);
      if (!rest.isEmpty()) {
        if (!rest.startsWith(":")) return null;
        port = rest.substring(1);
      }
    } else {
      int colon = text.indexOf(':');
      if (colon >= 0) {
        if (text.indexOf(':', colon + 1) >= 0) return new ServerAddress(text, 25565);
        host = text.substring(0, colon);
        port = text.substring(colon + 1);
      }
    }
    if (port == null) return new ServerAddress(host, 25565);
    if (!port.matches("\\d{1,5}") || Integer.parseInt(port) > 65535) return null;
    return new ServerAddress(host, Integer.parseInt(port));
  }
}
