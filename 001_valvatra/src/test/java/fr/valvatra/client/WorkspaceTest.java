/*
 * Drives the civic workspace screens end to end through a test client. Each test builds a
 * workspace payload from a per-kind JSON fragment and hands it to ValvatraClient as the host
 * would. It then plays a script of presses, typed text and map clicks against the opened screen.
 * Results are read back as the exact list of commands the connection sent, the strings drawn, the
 * screen type now current, or the preferences file written in the temporary game directory. A
 * payload has to be delivered before act runs, because act works on whatever screen is current.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valvatra.protocol.CivicPayload;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The workspaces through the start, with the buttons the other features add to them. */
class WorkspaceTest {
  /**
   * Player id of the administration panel's only person. Expected commands write it as {id}, and
   * eachPanelSendsItsCommands swaps in this value before comparing.
   */
  static final String ID = "0f8fad5b-d9cb-469f-a165-70867728950e";
  /**
   * JSON fields for each workspace kind, written with single quotes so they sit inside Java
   * strings without escapes; open turns every single quote into a double quote after joining. The
   * territory fragment supplies id 12, commerce tax 3 and coins 800, which reappear in the
   * expected taxes command and in the treasury line.
   */
  static final Map<String, String> PANELS = Map.of(
      "personnage", "'person':{'name':'Alex','rank':'Citoyen','job':'Fermier','coins':10,'minutes':95},"
          + "'armorHidden':false,'escort':false,'escortAllowed':true,'pvpEnabled':false",
      "entreprise", "'x':0",
      "administration", "'page':0,'more':true,'totemEnabled':true,'horrorAvailable':true,'horrorEnabled':false,"
          + "'ranks':[{'id':'CITOYEN','name':'Citoyen'},{'id':'NOBLE','name':'Noble'}],'people':[{'id':'" + ID + "','name':'Alex',"
          + "'online':true,'rankId':'CITOYEN','banned':false,'rank':'Citoyen','job':'Fermier','coins':10,'minutes':5,'last':'hier',"
          + "'canArchive':true,'canReceiveTotem':true,'canResumeKingdomTutorial':true}]",
      "territoire", "'id':'12','name':'Bourg','page':0,'more':true,'tax':'5','commerceTax':'3','coins':'800',"
          + "'people':[{'id':'p1','name':'Alex','online':true,'territoryBanned':false,'canBan':true}],"
          + "'map':{'minX':0,'minZ':0,'maxX':15,'maxZ':15,'sameWorld':false,'parcels':[[0,15,0,15,'AVAILABLE',7]]}");
  /**
   * Temporary game directory for the client. The menu theme preferences file is written here and
   * read back by the theme test.
   */
  @TempDir Path game;
  Minecraft mc;

  @BeforeEach
  void connect() {
    // Runs before each test, so every test starts from a client built on that test's own temporary
    // directory.
    mc = HostExample.client(game);
  }

  /** A workspace payload of this kind, opened as the host opens a screen. */
  void open(String kind, String extra) throws Exception {
    // Builds, for example, {'mode':'workspace','kind':'entreprise','x':0} and only then swaps the
    // quotes. An extra fragment such as ,'profilesArchived':true must therefore also use single
    // quotes and bring its own leading comma. A kind missing from PANELS would insert the text
    // null.
    ValvatraClient.payload(mc.getConnection(), new CivicPayload(("{'mode':'workspace','kind':'" + kind + "',"
        + PANELS.get(kind) + extra + "}").replace('\'', '"')));
    // Notifies the client of whichever screen the payload left current; open is the only place in
    // this test that makes this call.
    ValvatraClient.opened(mc.gui.screen());
  }

  /** Presses each label in turn; "=text" types into the first text box, "@map" clicks the middle of the map. */
  void act(String steps) {
    // The screen is rendered once before the script, so every step acts on a screen that has been
    // drawn at least once.
    HostExample.draw(mc);
    // Steps are split on space-plus-space, escaped because + is a regex operator. "Finances + =9 +
    // Enregistrer les taxes + Confirmer" becomes four steps run in order, while a label without
    // that separator stays whole.
    for (String step : steps.split(" \\+ ")) {
      if (step.startsWith("=")) {
        // Only the first text box in child order receives the text; orElseThrow fails the test
        // when the screen has no text box.
        mc.gui.screen().children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow().setValue(step.substring(1));
      } else if (step.equals("@map")) {
        // The fixed point sums to (205, 204) in screen coordinates, clicked with button 0.
        mc.gui.screen().mouseClicked(new MouseButtonEvent(30 + 12 + 163, 10 + 90 + 104, new MouseButtonInfo(0, 0)), false);
      } else {
        // Any other step is a label handed to HostExample.press, navigation arrows such as ›
        // included.
        HostExample.press(mc, step);
      }
    }
  }

  /**
   * Each row reads kind | extra payload fields | steps | expected command. The quote character is
   * the double quote, so a single quote stays literal, and '' marks an empty extra because an
   * empty unquoted CSV value would arrive as null. Trace: for territoire, the steps Finances,
   * typed 9, then save and Confirmer send valvatra espace taxes 12 9 3, where 3 is the unchanged
   * commerce tax.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', quoteCharacter = '"', value = {
    "personnage | '' | Armure : visible | espace armure true",
    "personnage | '' | ☐ Mon escorte | espace escorte true",
    "personnage | '' | PvP : DÉSACTIVÉ | espace pvp true",
    "personnage | '' | Entrepôt du village | totem stockage distant",
    "entreprise | '' | =Les Forges + Créer mon entreprise | espace entreprise Les Forges",
    "administration | '' | Mode : Survie | espace mode creatif",
    "administration | '' | Recevoir le sceptre | espace sceptre",
    "administration | '' | Recevoir le Totem impérial | totem imperial-recevoir",
    "administration | '' | › | espace administration 1",
    "administration | '' | Profils retirés | espace administration-archives 0",
    "administration | '' | Grade : Citoyen › + Appliquer le grade + Confirmer | espace grade {id} NOBLE",
    "administration | '' | =250 + Donner de l’argent + Confirmer | espace argent {id} 250",
    "administration | '' | Bannir du serveur + Confirmer | espace ban {id}",
    "administration | '' | Supprimer de la liste + Confirmer | espace profil-retirer {id} 0",
    "administration | ,'profilesArchived':true | Rétablir le profil + Confirmer | espace profil-retablir {id} 0",
    "administration | '' | Donner un Totem + Confirmer | espace totem-donner {id}",
    "administration | '' | Activer/reprendre le Guide PNJ | espace tutoriel-reactiver {id}",
    "administration | '' | Horreur : OFF | espace horreur-test true",
    "administration | '' | Niveau du Totem | espace totem-niveau {id}",
    "territoire | '' | @map | mairie parcelle 7",
    "territoire | '' | Se téléporter | espace habitant-tp 12 p1",
    "territoire | '' | Bannir du territoire + Confirmer | espace habitant-ban 12 p1",
    "territoire | '' | › | espace territoire 12 1",
    "territoire | '' | Finances + =9 + Enregistrer les taxes + Confirmer | espace taxes 12 9 3",
    "territoire | '' | Structures + Gestion des structures posées | equipements voir 12",
    "territoire | '' | Structures + Recevoir un guichet bancaire | municipalite banque 12",
    "territoire | '' | Recevoir le bâton de bornage | mairie borner 12"})
  void eachPanelSendsItsCommands(String kind, String extra, String steps, String command) throws Exception {
    // Turns the '' marker into an empty string before it is joined into the payload.
    open(kind, extra.replace("''", ""));
    act(steps);
    // The whole sent list must equal exactly one command. A screen that sent nothing, or sent more
    // than once, fails the row.
    assertEquals(List.of("valvatra " + command.replace("{id}", ID)), mc.getConnection().sentCommands());
  }

  /**
   * Each row pairs a kind with one string that must be among those drawn; for personnage, 95
   * minutes appear as 1 h 35 min.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
    "personnage | Temps actif : 1 h 35 min",
    "entreprise | Nom de ton entreprise (3 à 32 caractères)",
    "administration | Alex · Citoyen",
    "territoire | Habitants"})
  void eachPanelShowsItsData(String kind, String text) throws Exception {
    open(kind, "");
    assertTrue(HostExample.draw(mc).contains(text));
  }

  @Test
  void addedButtonsAppearOnceAndRulesDisableActions() throws Exception {
    open("administration", "");
    // Counts the children whose label matches exactly; a count of 1 shows the button is added only
    // once. Every child is cast to AbstractWidget here.
    assertEquals(1, mc.gui.screen().children().stream()
        .filter(w -> ((AbstractWidget) w).getMessage().getString().equals("Activer/reprendre le Guide PNJ")).count());
    // Three actions that must be refused: a gift of 1000001 coins, a company name of two letters
    // against the 3-to-32 rule the entreprise panel shows, and the PvP toggle while a 12-minute
    // cooldown is set.
    act("Donner de l’argent + =1000001 + Donner de l’argent");
    open("entreprise", "");
    act("=Ab + Créer mon entreprise");
    open("personnage", ",'pvpCooldownMinutes':12");
    act("PvP OFF · 12 min");
    // None of the three refused attempts may produce a command.
    assertEquals(List.of(), mc.getConnection().sentCommands());
  }

  @Test
  void aRefreshKeepsTheTabAndAnErrorShows() throws Exception {
    // After the Finances tab is selected, a second territoire payload must leave that tab in
    // place. An error payload then adds its message to the same screen. Both strings are checked
    // in one draw, and the treasury value comes from the fragment's coins 800.
    open("territoire", "");
    act("Finances");
    open("territoire", "");
    ValvatraClient.payload(mc.getConnection(), new CivicPayload("{\"mode\":\"error\",\"message\":\"Taux refusé\"}"));
    assertTrue(HostExample.draw(mc).containsAll(List.of("Trésorerie : 800 pièces", "Taux refusé")));
  }

  @Test
  void myInterfaceOpensAndTheMenuBackgroundIsSavedForThePlayerAndDrawn() throws Exception {
    open("personnage", "");
    // Mon interface must replace the workspace with the HUD controls screen.
    act("Mon interface");
    assertInstanceOf(HudControlsScreen.class, mc.gui.screen());
    open("personnage", "");
    act("Fond des menus");
    assertInstanceOf(MenuThemeScreen.class, mc.gui.screen());
    // Choosing Beige miel and pressing Retour returns to a workspace screen, and
    // MenuThemePreferences keeps the choice.
    act("Beige miel + Retour");
    assertInstanceOf(WorkspaceScreen.class, mc.gui.screen());
    assertEquals(MenuThemePreferences.Theme.HONEY, MenuThemePreferences.selected());
    // The properties key includes this client's player UUID, so the theme is stored for this
    // player.
    assertTrue(Files.readString(game.resolve("valvatra-menu.properties")).contains("player." + mc.player.getUUID() + ".theme=HONEY"));
    List<Identifier> textures = HostExample.graphics(mc).drawnTextures();
    // Only the chosen background texture is drawn; the ivory one is not.
    assertTrue(textures.contains(MenuThemePreferences.Theme.HONEY.texture) && !textures.contains(MenuThemePreferences.Theme.IVORY.texture));
    act("Fond des menus");
    // Reopening the theme screen marks the saved choice with a check.
    assertTrue(HostExample.draw(mc).contains("Beige miel ✓"));
    // Sombre stays selected for the rest of the test, so the profession screen below is drawn
    // under that theme.
    act("Sombre + Retour");
    // Profession progress arrives before the personnage workspace opens, which gives Mes métiers
    // data to show. PROGRESS is a format string with single quotes, filled with true.
    ValvatraClient.payload(mc.getConnection(), new CivicPayload(ProfessionTest.PROGRESS.formatted("true").replace('\'', '"')));
    open("personnage", "");
    act("Mes métiers ›");
    assertInstanceOf(ProfessionScreen.class, mc.gui.screen());
    // The MÉTIERS title colour is an opaque ARGB value, checked while Sombre is selected.
    assertEquals(0xFFE0BF80, HostExample.graphics(mc).drawnColor("MÉTIERS"));
  }
}
