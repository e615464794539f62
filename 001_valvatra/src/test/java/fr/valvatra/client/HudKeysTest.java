package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import fr.valvatra.protocol.CivicPayload;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The shortcut keys, pressed as the host does and run by the start's client tick (HudKeys.open). */
class HudKeysTest {
  @TempDir Path game;
  Minecraft mc;

  @BeforeEach
  void connect() {
    mc = HostExample.client(game);
    // The keys without a default are bound, as the player binds them in the controls.
    int code = 65;
    for (KeyMapping key : HudKeys.mappings()) if (key.isUnbound()) key.setKey(new InputConstants.Key(InputConstants.Type.KEYBOARD, code++));
    // The first tick on a new connection fires nothing.
    ValvatraClient.tick();
  }

  /** A press, then the key let go at the next tick. */
  static void press(KeyMapping key) {
    key.setDown(true);
    // Letting go on the next tick makes the next press fresh.
    ValvatraClient.tick();
    key.setDown(false);
    ValvatraClient.tick();
  }

  /** What a key did: the page opened (its class and heading) or the command sent; the page then closes back to the game. */
  String pressed(KeyMapping key) {
    // Cleared first, so only this press's commands are reported.
    mc.getConnection().sentCommands().clear();
    press(key);
    if (mc.gui.screen() == null) return String.join(",", mc.getConnection().sentCommands());
    String page = mc.gui.screen().getClass().getSimpleName()
        + (mc.gui.screen() instanceof HudControlsScreen controls && controls.isSettings() ? " MON INTERFACE" : "")
        + (mc.gui.screen() instanceof SkarScreen ? " " + section(HostExample.draw(mc)) : "");
    // A section goes back to the menu first, then to the game.
    for (int i = 0; i < 2 && mc.gui.screen() != null; i++) mc.gui.screen().onClose();
    assertNull(mc.gui.screen(), page);
    return page;
  }

  /** The menu's hub, or the heading of the section it shows. */
  static String section(List<String> drawn) {
    return drawn.contains("Retour au jeu") ? "menu" : drawn.getFirst();
  }

  @Test
  void eachKeyOpensItsPageOrSendsItsCommand() {
    // In the order HudKeys.mappings() returns them.
    assertEquals(List.of("SkarScreen menu", "valvatra espace personnage", "SkarScreen Téléportation", "SkarScreen Quêtes",
        "SkarScreen Mon logement", "ProfessionScreen", "valvatra communaute", "HudControlsScreen MON INTERFACE", "WikiScreen",
        "KingdomMapScreen", "HudControlsScreen"), List.of(HudKeys.mappings()).stream().map(this::pressed).toList());
  }

  /** With the Totem enabled by the server, travel, adventures and the Totem are server commands (hotel without a community). */
  @Test
  void totemKeysSendTotemCommands() {
    for (boolean community : new boolean[] {true, false}) {
      // With the Totem on, travel and adventures become Totem commands, and the Totem key opens
      // the hotel when there is no community.
      ValvatraClient.payload(mc.getConnection(), new CivicPayload("{\"mode\":\"progress\",\"visible\":true,\"name\":\"Fermier\",\"xp\":0,"
          + "\"totemEnabled\":true,\"community\":" + community + "}"));
      assertEquals(List.of("valvatra totem voyages", "valvatra totem aventures", community ? "valvatra totem ouvrir" : "valvatra totem hotel"),
          List.of(pressed(HudKeys.TRAVEL), pressed(HudKeys.ADVENTURES), pressed(HudKeys.TOTEM)));
    }
  }

  /** One shortcut a tick, the first in order; none while a page is open, for a key still held, on a new connection or off a ValvaTra server. */
  @Test
  void keysFireOnlyOnAFreshPressInPlay() {
    // Both are down in the same tick, but only the main menu, first in order, fires.
    HudKeys.MAP.setDown(true);
    press(HudKeys.MAIN_MENU);
    HudKeys.MAP.setDown(false);
    assertInstanceOf(SkarScreen.class, mc.gui.screen());
    // A key does nothing while a page is open.
    press(HudKeys.WIKI);
    assertInstanceOf(SkarScreen.class, mc.gui.screen());
    mc.gui.setScreen(null);
    // Closing the page does not replay an earlier press.
    ValvatraClient.tick();
    assertNull(mc.gui.screen());

    // Let go and pressed again between two ticks while it was held: not a fresh press.
    HudKeys.CHARACTER.setDown(true);
    ValvatraClient.tick();
    mc.getConnection().sentCommands().clear();
    HudKeys.CHARACTER.setDown(false);
    HudKeys.CHARACTER.setDown(true);
    ValvatraClient.tick();
    HudKeys.CHARACTER.setDown(false);
    assertEquals(List.of(), mc.getConnection().sentCommands());

    ClientPacketListener plain = new ClientPacketListener();
    mc.player = new LocalPlayer(mc.level, new GameProfile(UUID.randomUUID(), "Aldric"), plain);
    // The first tick on the new connection fires nothing, and the second press finds no valvatra
    // command.
    press(HudKeys.CHARACTER);
    press(HudKeys.CHARACTER);
    assertEquals(List.of(), plain.sentCommands());
    plain.addCommand("valvatra");
    press(HudKeys.CHARACTER);
    assertTrue(plain.sentCommands().contains("valvatra espace personnage"));
  }
}
