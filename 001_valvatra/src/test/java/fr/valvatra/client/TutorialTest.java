/*
 * Sends kingdom tutorial payloads through ClientTest's receive and checks KingdomTutorialScreen
 * and the sounds the client plays. A step payload with a long body is split into pages. Its
 * actions send commands only when those commands pass a check. Separate voice payloads start,
 * skip, stop and replay the guide's spoken lines.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The kingdom guide through the start: its steps, paging, checked commands and voice. */
class TutorialTest extends ClientTest {
  /**
   * Lists the identifiers of the sounds playing now. The cast assumes each one is a
   * SimpleSoundInstance.
   */
  List<String> playing() {
    return mc.getSoundManager().playing().stream().map(s -> ((SimpleSoundInstance) s).getIdentifier().toString()).toList();
  }

  @Test
  void aStepShowsItsTextPagesAndSendsItsAction() {
    // Nineteen paragraphs fill three pages, drawn as 1 / 3.
    String body = String.join(",", IntStream.rangeClosed(1, 19).mapToObj(i -> "'Paragraphe " + i + "'").toList());
    // Step 2 is drawn as 3 / 7, so the payload's step counts from zero.
    receive("{'mode':'kingdomTutorial','title':'Guide','chapter':'Premiers pas','step':2,'steps':7,'objective':'Trouver le Totem',"
        + "'body':[" + body + "],'actions':[{'label':'Valider','command':'tutoriel valider 3'}]}");
    assertInstanceOf(KingdomTutorialScreen.class, mc.gui.screen());
    List<String> first = HostExample.draw(mc);
    assertTrue(first.containsAll(List.of("Guide", "3 / 7 · Premiers pas", "Objectif : Trouver le Totem", "1 / 3")), first::toString);
    HostExample.press(mc, "Lire la suite");
    assertTrue(HostExample.draw(mc).contains("2 / 3"));
    HostExample.press(mc, "Valider");
    assertEquals(List.of("valvatra tutoriel valider 3"), mc.getConnection().sentCommands());
    receive("{'mode':'close'}");
    assertNull(mc.gui.screen());
  }

  /**
   * Each row gives an action command and the command expected to be sent, with '' meaning nothing
   * is sent. Accepted are validating step 7, a command that already starts with valvatra, resuming
   * with a UUID, and totem hebdo. Refused are validating step 8, a resume argument that is not a
   * UUID, an unrelated command, and a command holding an escaped line break.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
    "tutoriel valider 7 | valvatra tutoriel valider 7",
    "valvatra tutoriel ignorer | valvatra tutoriel ignorer",
    "tutoriel reprendre 0f8fad5b-d9cb-469f-a165-70867728950e | valvatra tutoriel reprendre 0f8fad5b-d9cb-469f-a165-70867728950e",
    "totem hebdo | valvatra totem hebdo",
    "tutoriel valider 8 | ''",
    "tutoriel reprendre moi | ''",
    "op Aldric | ''",
    "tutoriel\\nop | ''"})
  void anActionSendsOnlyACheckedCommand(String command, String expected) {
    receive("{'mode':'kingdomTutorial','actions':[{'label':'Agir','command':'" + command + "'}]}");
    HostExample.press(mc, "Agir");
    // An empty expected value means the button must send nothing at all.
    assertEquals(expected.isEmpty() ? List.of() : List.of(expected), mc.getConnection().sentCommands());
  }

  @Test
  void voicePayloadsPlayAndStopTheGuideLines() {
    // Step 2's line replaces the welcome line. A speech payload for step 9 adds no sound and
    // leaves step 2 playing.
    receive("{'mode':'kingdomTutorialWelcome'}");
    assertEquals(List.of("valvatra:tutorial.welcome"), playing());
    receive("{'mode':'kingdomTutorialSpeech','step':2}");
    receive("{'mode':'kingdomTutorialSpeech','step':9}");
    assertEquals(List.of("valvatra:tutorial.step_2"), playing());
    receive("{'mode':'kingdomTutorialVoiceStop'}");
    // After VoiceStop, a plain speech payload stays silent, and only one with replay true plays
    // again.
    receive("{'mode':'kingdomTutorialSpeech','step':2}");
    assertEquals(List.of(), playing());
    receive("{'mode':'kingdomTutorialSpeech','step':2,'replay':true}");
    assertEquals(List.of("valvatra:tutorial.step_2"), playing());
    // A COMPLETED tutorial payload stops the voice but still opens the tutorial screen.
    receive("{'mode':'kingdomTutorial','state':'COMPLETED'}");
    assertEquals(List.of(), playing());
    assertInstanceOf(KingdomTutorialScreen.class, mc.gui.screen());
  }
}
