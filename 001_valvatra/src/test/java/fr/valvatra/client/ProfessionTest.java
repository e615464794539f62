/*
 * Sends a progress payload with the profession system on, then a character workspace, and opens
 * the professions screen through the workspace's "Mes métiers ›" button. It checks the six jobs, a
 * tab's level and rules text, then sends the same payload with the system off and expects the
 * client to drop back to the workspace without that button.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valvatra.protocol.CivicPayload;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The professions screen, fed by the progress payload through the start and opened from the character workspace. */
class ProfessionTest {
  /**
   * Single quotes keep the JSON readable and are swapped for double quotes before sending; %s is
   * the professionSystem flag. MINEUR's 999999 XP shows as the top level, "Niveau 50 / 50".
   */
  static final String PROGRESS = "{'mode':'progress','visible':true,'name':'Fermier','xp':120,'professionSystem':%s,'professions':["
      + "{'id':'FERMIER','xp':0},{'id':'BUCHERON','xp':0},{'id':'MINEUR','xp':999999},"
      + "{'id':'FORGERON','xp':0},{'id':'MAROQUINIER','xp':0},{'id':'CONSTRUCTEUR','xp':0}]}";
  @TempDir Path game;

  @Test
  void progressFeedsTheSixJobsAndTheirTabsAndTheScreenClosesWhenTheDataStops() throws Exception {
    Minecraft mc = HostExample.client(game);
    ValvatraClient.payload(mc.getConnection(), new CivicPayload(PROGRESS.formatted("true").replace('\'', '"')));
    ValvatraClient.payload(mc.getConnection(), new CivicPayload(("{'mode':'workspace','kind':'personnage',"
        + "'person':{'name':'Alex','rank':'Citoyen','job':'Fermier','coins':10,'minutes':95}}").replace('\'', '"')));
    // The button exists only because the progress payload sent just before enabled the profession
    // system.
    HostExample.press(mc, "Mes métiers ›");
    assertInstanceOf(ProfessionScreen.class, mc.gui.screen());
    List<String> drawn = HostExample.draw(mc);
    assertTrue(drawn.containsAll(List.of("Agriculture", "Bûcheron", "Mineur", "Forgeron", "Maroquinier", "Constructeur",
        "Niveau 1 / 50", "Comment gagner de l’XP Agriculture")), drawn::toString);
    HostExample.press(mc, "Mineur");
    HostExample.press(mc, "Paliers");
    drawn = HostExample.draw(mc);
    assertTrue(drawn.contains("Mineur · Niveau 50 / 50") && drawn.stream().anyMatch(line -> line.contains("Débloqué")), drawn::toString);
    HostExample.press(mc, "Règles");
    assertTrue(HostExample.draw(mc).contains("Six métiers, six progressions"));
    // Turning professionSystem off closes the professions screen and removes the button from the
    // workspace.
    ValvatraClient.payload(mc.getConnection(), new CivicPayload(PROGRESS.formatted("false").replace('\'', '"')));
    assertInstanceOf(WorkspaceScreen.class, mc.gui.screen());
    assertFalse(mc.gui.screen().children().stream().anyMatch(w -> ((AbstractWidget) w).getMessage().getString().equals("Mes métiers ›")));
  }
}
