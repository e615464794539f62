package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.Services;

/**
 * The kingdom map (MAP key): KingdomMapData fetches https://kingdom-map.example, which the test JVM's hosts file and
 * trust store send to the services stand-in, and KingdomMapRaster draws it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KingdomMapTest {
  // The map's pixels on the 640 × 360 window: its left and top edges, and its centre.
  static final int LEFT = 16, TOP = 41, X = 320, Y = 174;
  /**
   * Shared by the ordered tests. The second one closes it, so the order matters. dataRules makes
   * no request.
   */
  static Services services;
  @TempDir Path game;
  Minecraft mc;

  @BeforeAll
  static void start() throws Exception {
    // The trust store is written before this JVM's first HTTPS connection.
    services = Services.start("port=443", "trust-store=" + System.getProperty("javax.net.ssl.trustStore"),
        "map.monde=minecraft:overworld;Le Monde;5A8F3C", "map.royaume=valvatra:kingdom_totem;Le Royaume;C9B37A", "map.ruines=valvatra:ruins;Les Ruines",
        "map-player.Bertille=minecraft:overworld;40;-20", "map-player.Aldric=minecraft:overworld;10;10", "map-player.Camille=valvatra:kingdom_totem;500;530",
        "map-area.Capitale=capital;valvatra:kingdom_totem;480;480;560;560", "map-area.Prés=village;minecraft:overworld;-100;-100;-60;-60");
  }

  @AfterAll
  static void stop() {
    services.close();
  }

  /** The text that the map draws with the mouse at (x, y). */
  List<String> draw(int x, int y) {
    GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(mc.gui.width, mc.gui.height);
    mc.gui.screen().extractRenderState(graphics, x, y, 0);
    return graphics.drawnText();
  }

  /** The host ticks the page until it draws what is awaited, with the mouse on the map's centre. */
  List<String> until(Predicate<List<String>> done) throws InterruptedException {
    // A 10-second limit, so a fetch that never ends fails the test instead of hanging it.
    long end = System.nanoTime() + 10_000_000_000L;
    for (List<String> drawn = draw(X, Y); ; drawn = draw(X, Y)) {
      if (done.test(drawn)) return drawn;
      assertTrue(System.nanoTime() < end, drawn.toString());
      mc.gui.screen().tick();
      // The fetch runs apart from the ticks, so the loop waits between them.
      Thread.sleep(20);
    }
  }

  static Predicate<List<String>> loaded(String world) {
    // Loaded means the world's name is drawn and no "Chargement" text is left.
    return drawn -> drawn.contains(world) && drawn.stream().noneMatch(text -> text.startsWith("Chargement"));
  }

  void openMap() {
    mc = HostExample.client(game);
    // The map opens centred here: "X 10 · Z 10".
    mc.player.setPos(10, 64, 10);
    ValvatraClient.tick();
    HudKeysTest.press(HudKeys.MAP);
    assertInstanceOf(KingdomMapScreen.class, mc.gui.screen());
  }

  @Test
  @Order(1)
  void mapKeyShowsThePlayersWorldAndCyclesWorlds() throws Exception {
    openMap();
    // The player's world, centred on the player; the other players there, the own entry shown once as "Toi".
    List<String> drawn = until(loaded("Le Monde"));
    assertTrue(drawn.containsAll(List.of("CARTE DU ROYAUME", "Bertille", "Toi", "X 10 · Z 10")) && !drawn.contains("Aldric"), drawn.toString());
    // The mouse is 72 pixels left of and above the centre, which is 90 blocks at 1.25 blocks a
    // pixel: 10 - 90 = -80, inside Prés.
    assertTrue(draw(248, 102).contains("Prés · X -80 · Z -80"));
    // Dragged with the right button, then back with "Ma position".
    mc.gui.screen().mouseClicked(HudSettingsTest.right(X, Y), false);
    mc.gui.screen().mouseDragged(HudSettingsTest.right(X + 80, Y), 80, 0);
    mc.gui.screen().mouseReleased(HudSettingsTest.right(X + 80, Y));
    // Dragging 80 pixels right moves the centre 100 blocks west: X 10 becomes -90.
    assertTrue(draw(X, Y).contains("X -90 · Z 10"));
    HostExample.press(mc, "Ma position");
    assertTrue(draw(X, Y).contains("X 10 · Z 10"));

    // The next world, centred on its capital; a world without terrain says so.
    HostExample.press(mc, "Le Monde");
    drawn = until(loaded("Le Royaume"));
    assertTrue(drawn.containsAll(List.of("Camille", "Capitale · X 520 · Z 520")) && !drawn.contains("Toi"), drawn.toString());
    HostExample.press(mc, "Le Royaume");
    until(shown -> shown.containsAll(List.of("Les Ruines", "Terrain non cartographié ou indisponible")));
    HostExample.press(mc, "Les Ruines");
    until(loaded("Le Monde"));
    // The map key, Q by default, closes it.
    mc.gui.screen().keyPressed(new KeyEvent(81, 0, 0));
    assertEquals(null, mc.gui.screen());
  }

  /** Without the service, the map says so, on its first world. */
  @Test
  @Order(2)
  void mapWithoutServiceSaysSo() throws Exception {
    services.close();
    openMap();
    // Either message is accepted; the world shown is "Le Royaume".
    assertTrue(until(drawn -> drawn.contains("Carte indisponible · nouvel essai dans quelques secondes")
        || drawn.contains("Terrain indisponible · ferme et rouvre la carte pour réessayer")).contains("Le Royaume"));
  }

  /** Tile paths put one digit a folder; areas without a polygon use their inclusive box; bad entries are left out; the nearest tiles are listed. */
  @Test
  void dataRules() throws Exception {
    // X 12 is split one digit per folder, "x1/2". Z -3 has one digit, so it is "z-3".
    assertEquals("/api/carte/view/maps/monde/tiles/2/x1/2/z-3.png", KingdomMapData.tilePath(new KingdomMapData.TileKey("monde", 2, 12, -3)));
    // An id that could leave the tile folder is rejected.
    assertThrows(IllegalArgumentException.class, () -> KingdomMapData.tilePath(new KingdomMapData.TileKey("../monde", 1, 0, 0)));
    // The map "a b" and the player at x 4e7 are left out. The park's single point is no polygon,
    // so its box is used.
    KingdomMapData.Snapshot snapshot = KingdomMapData.snapshot(("{\"maps\":[{\"id\":\"a b\",\"world\":\"w\"},{\"id\":\"a\",\"world\":\"w\",\"name\":\"A\"}],"
        + "\"players\":[{\"name\":\"Loin\",\"world\":\"w\",\"x\":4e7,\"z\":0}],"
        + "\"areas\":[{\"name\":\"Parc\",\"kind\":\"plot\",\"world\":\"w\",\"points\":[{\"x\":0,\"z\":0}],\"minX\":0,\"minZ\":0,\"maxX\":9,\"maxZ\":9}]}")
        .getBytes(StandardCharsets.UTF_8));
    assertEquals(List.of(new KingdomMapData.MapInfo("a", "w", "A")), snapshot.maps());
    assertEquals(List.of(), snapshot.players());
    KingdomMapData.Area park = snapshot.areas().getFirst();
    // The box is inclusive: block 9 reaches up to 10, so 9.5 is inside and 10.5 is not.
    assertTrue(KingdomMapRaster.contains(park, 9.5, 9.5));
    assertFalse(KingdomMapRaster.contains(park, 10.5, 5));
    // A 1024 × 768 view of 185-pixel tiles shows 6 × 6 tiles: the 32 nearest its centre are listed, bottom row included.
    List<KingdomMapData.TileKey> keys = KingdomMapRaster.visible("monde", new KingdomMapRaster.View(0, 0, .37, 1024, 768), KingdomMapData.Settings.DEFAULT);
    assertEquals(32, keys.size());
    // Of the 36 tiles, the corner (-3, -3) is among the farthest and is dropped.
    assertTrue(keys.contains(new KingdomMapData.TileKey("monde", 1, 0, 2)) && !keys.contains(new KingdomMapData.TileKey("monde", 1, -3, -3)));
  }
}
