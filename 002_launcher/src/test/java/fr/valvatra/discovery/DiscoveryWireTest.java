package fr.valvatra.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.valvatra.launcher.DiscoveryClient;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.jupiter.api.Test;

class DiscoveryWireTest {
  @Test
  void decodesDirectoryLines() {
    assertEquals(new DiscoveryWire.Entry("Mon serveur", "play.exemple.fr:25565"),
        DiscoveryWire.decode("Mon serveur\tplay.exemple.fr:25565\r"));
    assertEquals("[::1]:25570", DiscoveryWire.decode("Local\t[::1]:25570").address());
    for (String bad : List.of("Sans adresse", " \t127.0.0.1:25565", "a\tb\t127.0.0.1:25565",
        "x".repeat(49) + "\t127.0.0.1:25565", "Nom\u0007\t127.0.0.1:25565", "Nom\t127.0.0.1")) {
      assertThrows(IllegalArgumentException.class, () -> DiscoveryWire.decode(bad), bad);
    }
  }

  /** A LAN announcement from an IPv6 sender gets its bracketed address through DiscoveryWire. */
  @Test
  void checksAddresses() throws Exception {
    byte[] packet = "[MOTD]ValvaTra | Mon monde[/MOTD][AD]25570[/AD][SKAR]1[/SKAR]".getBytes(StandardCharsets.UTF_8);
    assertEquals("[0:0:0:0:0:0:0:1]:25570",
        DiscoveryClient.lan(packet, packet.length, InetAddress.getByName("::1")).address());
    assertEquals("192.168.1.20:25565", DiscoveryWire.address("192.168.1.20:25565"));
    for (String bad : List.of("127.0.0.1:0", "127.0.0.1:70000", "joueur@hote:25565", "hote:25565/chemin",
        "fe80::1:25565", "hote :25565")) {
      assertThrows(IllegalArgumentException.class, () -> DiscoveryWire.address(bad), bad);
    }
  }
}
