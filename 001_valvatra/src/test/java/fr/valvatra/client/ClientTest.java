package fr.valvatra.client;

import fr.valvatra.protocol.CivicPayload;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** What the screen tests share: a client connected through the host example, and its inputs. */
abstract class ClientTest {
  /**
   * Each test gets its own game folder and client.
   */
  @TempDir Path game;
  Minecraft mc;

  @BeforeEach
  void connect() {
    mc = HostExample.client(game);
  }

  /** Hands a civic payload to the start; single quotes in the text stand for double ones. */
  void receive(String json) {
    ValvatraClient.payload(mc.getConnection(), new CivicPayload(json.replace('\'', '"')));
  }

  /**
   * The commands sent so far, oldest first.
   */
  List<String> sent() {
    return mc.getConnection().sentCommands();
  }

  /**
   * Labels are pressed in the order given.
   */
  void press(String... labels) {
    for (String label : labels) HostExample.press(mc, label);
  }
}
