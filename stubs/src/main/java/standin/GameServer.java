// Stand-in for the game's server: answers the server-list status ping on 127.0.0.1 with players online and max from its own settings.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Settings (key=value arguments or a properties file, see Services.settings): port (default
 * 25565, 0 = any free port), online (default 0), max (default 20).
 */
public final class GameServer implements AutoCloseable {
  private final ServerSocket socket;
  private final int online, max;
  private final Thread thread;

  private GameServer(Properties settings) throws IOException {
    online = Integer.parseInt(settings.getProperty("online", "0")); max = Integer.parseInt(settings.getProperty("max", "20"));
    socket = new ServerSocket(Integer.parseInt(settings.getProperty("port", "25565")), 50, InetAddress.getByName("127.0.0.1"));
    thread = Thread.ofPlatform().daemon().start(this::accept);
  }

  public static GameServer start(String... settings) throws IOException { return new GameServer(Services.settings(settings)); }

  public static void main(String[] arguments) throws Exception {
    GameServer server = start(arguments);
    System.out.println("Serveur de jeu de remplacement : 127.0.0.1:" + server.port());
    server.thread.join();
  }

  public int port() { return socket.getLocalPort(); }

  /** The listening socket is released for good only once the accept thread has left accept(). */
  @Override public void close() throws IOException, InterruptedException { socket.close(); thread.join(); }

  private void accept() {
    while (!socket.isClosed()) {
      try { Socket client = socket.accept(); Thread.ofVirtual().start(() -> answer(client)); } catch (IOException closed) { return; }
    }
  }

  /** Handshake asking for status (next state 1), then the status request; the reply is the status JSON. */
  private void answer(Socket client) {
    try (client) {
      client.setSoTimeout(5_000);
      DataInputStream in = new DataInputStream(client.getInputStream());
      DataInputStream handshake = packet(in);
      if (varInt(handshake) != 0) return;
      varInt(handshake); handshake.skipNBytes(varInt(handshake)); handshake.readUnsignedShort();
      if (varInt(handshake) != 1 || varInt(packet(in)) != 0) return;
      // The game's status JSON also carries version and description; this stub sends players only.
      byte[] json = ("{\"players\":{\"max\":" + max + ",\"online\":" + online + "}}").getBytes(StandardCharsets.UTF_8);
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      varInt(body, 0); varInt(body, json.length); body.write(json);
      // The game then answers a ping packet with a pong; this stub closes after the status.
      OutputStream out = client.getOutputStream(); varInt(out, body.size()); body.writeTo(out); out.flush();
    } catch (IOException dropped) {
      // A client that sends something else is simply disconnected.
    }
  }

  private static DataInputStream packet(DataInputStream in) throws IOException {
    int length = varInt(in);
    if (length < 1 || length > 4096) throw new IOException("Paquet");
    return new DataInputStream(new ByteArrayInputStream(in.readNBytes(length)));
  }

  private static int varInt(InputStream in) throws IOException {
    int value = 0;
    for (int i = 0; i < 5; i++) {
      int octet = in.read();
      if (octet < 0) throw new IOException("Fin");
      value |= (octet & 0x7f) << 7 * i;
      if ((octet & 0x80) == 0) return value;
    }
    throw new IOException("VarInt");
  }

  private static void varInt(OutputStream out, int value) throws IOException {
    do { int current = value & 0x7f; value >>>= 7; out.write(value == 0 ? current : current | 0x80); } while (value != 0);
  }
}
