package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valvatra.protocol.CivicPayload;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The shortcut bar and "Mon interface" (HudControlsScreen), saved to valvatra-hud.properties and read back by the HUD. */
class HudSettingsTest {
  @TempDir Path game;
  Minecraft mc;
  String prefix;

  @BeforeEach
  void connect() {
    restart();
  }

  /** The client started again on this game directory, after another one, the server sending the HUD data: the HUD's next frame reads the file again. */
  void restart() {
    // Drawing a frame for a client on another directory first means the settings read for this
    // directory cannot still be held; the frame at the end of this method reads the file again.
    HudTest.hud(HostExample.client(game.resolve("autre")));
    mc = HostExample.client(game);
    // The player's own keys carry this prefix and win over the unprefixed shared keys.
    prefix = "player." + mc.player.getUUID() + ".";
    // The overworld and a non-hidden party, so the whole HUD is drawn unless a setting hides a
    // part.
    ValvatraClient.payload(mc.getConnection(), new CivicPayload(HudTest.PROGRESS.formatted(120, "minecraft:overworld")));
    ValvatraClient.payload(mc.getConnection(), new CivicPayload(HudTest.PARTY.formatted(false)));
    HudTest.hud(mc);
  }

  /** The shortcut bar, opened with its key. */
  void bar() {
    ValvatraClient.tick();
    HudKeysTest.press(HudKeys.SHORTCUTS);
    assertInstanceOf(HudControlsScreen.class, mc.gui.screen());
  }

  Properties saved() throws IOException {
    Properties file = new Properties();
    try (Reader in = Files.newBufferedReader(game.resolve("valvatra-hud.properties"))) { file.load(in); }
    return file;
  }

  static MouseButtonEvent right(double x, double y) {
    // Button 1 is the right button, with no modifiers.
    return new MouseButtonEvent(x, y, new MouseButtonInfo(1, 0));
  }

  @Test
  void barShortcutsAndToggles() throws IOException {
    bar();
    assertTrue(HostExample.draw(mc).contains("Clique sur un raccourci · Échap pour jouer"));
    // With the Totem enabled, the travel shortcut asks the server.
    HostExample.press(mc, "Voyages");
    assertEquals(List.of("valvatra totem voyages"), mc.getConnection().sentCommands());
    bar();
    HostExample.press(mc, "Préférences");
    HostExample.press(mc, "Groupe : oui");
    HostExample.press(mc, "Quête : oui");
    assertTrue(HostExample.draw(mc).containsAll(List.of("MON INTERFACE", "Groupe : non", "Quête : non", "Bandeau : oui")));
    // Each toggle is written to the file at once, before "Terminé", and only under the player's
    // prefix.
    assertEquals(List.of("false", "false", "true"), List.of(saved().getProperty(prefix + "party"), saved().getProperty(prefix + "quests"), saved().getProperty(prefix + "shown")));
    HostExample.press(mc, "Terminé");
    assertNull(mc.gui.screen());
    // With the quest and party off, only the banner's clock, the role and the coins (1234 grouped
    // as "1 234") are left.
    assertEquals(List.of("HH:MM", "Citoyen", "1 234 pièces"), HudTest.hud(mc));
    restart();
    // The same lines after a restart, so they come from the file.
    assertEquals(List.of("HH:MM", "Citoyen", "1 234 pièces"), HudTest.hud(mc));
  }

  /** A preset sets every toggle and is ticked while they match it; "Rétablir par défaut" turns everything back on. */
  @Test
  void presetsAndReset() throws IOException {
    bar();
    HostExample.press(mc, "Préférences");
    assertTrue(HostExample.draw(mc).contains("Complet ✓"));
    HostExample.press(mc, "Réduit");
    // "Réduit" keeps the banner and the party and turns the profile, the quest and the animations
    // off.
    assertTrue(HostExample.draw(mc).containsAll(List.of("Réduit ✓", "Bandeau : oui", "Profil : non", "Quête : non", "Groupe : oui", "Animations : non")));
    HostExample.press(mc, "Minimal");
    assertEquals(List.of(), HudTest.hud(mc));
    HostExample.press(mc, "Bandeau : non");
    // No preset matches any more, so each name is drawn bare, without the tick.
    assertTrue(HostExample.draw(mc).containsAll(List.of("Complet", "Réduit", "Minimal")));
    HostExample.press(mc, "Rétablir par défaut");
    assertTrue(HostExample.draw(mc).contains("Complet ✓"));
    assertEquals("true", saved().getProperty(prefix + "profile"));
    mc.gui.setScreen(null);
    // 15 lines: the full HUD as in HudTest, party included.
    assertEquals(15, HudTest.hud(mc).size());
  }

  /** Panels moved with the right button in the editor are saved as places the HUD reads back, the party panel's too. */
  @Test
  void movedPanelsAreReadBack() throws IOException {
    bar();
    HostExample.press(mc, "Préférences");
    HostExample.press(mc, "Déplacer les éléments");
    // The preview: the live panels and a sample party.
    assertTrue(HostExample.draw(mc).containsAll(List.of("Premiers pas", "GUILDE", "★ Aldric", "Aperçu · Glisse les panneaux · Positions enregistrées")));
    HudPreferences.Bounds party = PartyHud.bounds(640, 360, true);
    // Pressed 5 pixels inside the party panel's top-left corner on the 640 × 360 window.
    mc.gui.screen().mouseClicked(right(party.x() + 5, party.y() + 5), false);
    // The grab point stays 5 pixels inside, so the panel's corner lands on (400, 200).
    mc.gui.screen().mouseDragged(right(405, 205), 0, 0);
    mc.gui.screen().mouseReleased(right(405, 205));
    assertTrue(saved().containsKey(prefix + "position.party.x"));
    restart();
    // Moved only: the panel keeps its 126 × 82 size.
    assertEquals(new HudPreferences.Bounds(400, 200, 126, 82), PartyHud.bounds(640, 360, true));
    // KingdomHud reads the same saved place for the party panel.
    assertEquals(new HudPreferences.Bounds(400, 200, 126, 82), KingdomHud.bounds(HudPreferences.Panel.PARTY, 640, 360, true));

    bar();
    HostExample.press(mc, "Préférences");
    HostExample.press(mc, "Déplacer les éléments");
    HostExample.press(mc, "Réinitialiser les positions");
    // Back to the default x of 6, and the saved key is removed.
    assertEquals(6, PartyHud.bounds(640, 360, true).x());
    assertTrue(!saved().containsKey(prefix + "position.party.x"));
  }

  /** A file of version 1 with the banner hidden hides the profile and quest too; the player's own keys win over the shared ones. */
  @Test
  void fileRules() throws IOException {
    Path file = game.resolve("valvatra-hud.properties");
    // Without a version line the file is version 1: the hidden banner also hides the profile and
    // the quest, and with the party off nothing is drawn.
    Files.writeString(file, "shown=false\nparty=false\n");
    restart();
    assertEquals(List.of(), HudTest.hud(mc));
    // In version 2 the hidden banner hides only the clock.
    Files.writeString(file, "version=2\nshown=false\nparty=false\n");
    restart();
    assertEquals(List.of("Citoyen", "1 234 pièces", "Premiers pas", "1 / 3", "Récolter"), HudTest.hud(mc));
    // The shared key hides the profile, and the player's own key shows it again.
    Files.writeString(file, "version=2\nparty=false\nprofile=false\nquests=false\n" + prefix + "profile=true\n");
    restart();
    assertEquals(List.of("HH:MM", "Citoyen", "1 234 pièces"), HudTest.hud(mc));
  }
}
