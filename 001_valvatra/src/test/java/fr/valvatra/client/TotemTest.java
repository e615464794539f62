/*
 * Feeds totem payloads to a client through receive and press, inherited from ClientTest, and
 * checks what TotemScreen draws and which commands its buttons send. Four payload shapes are
 * covered. The shop has a founder offer and a sales estimate. Placement founds a village, a free
 * group or the capital from a typed name. The public overview handles joining and leaving, and the
 * full tabbed page is tested with one case per tab. Every expected command starts with valvatra
 * totem, and most carry the totem's id.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The totem screen through the start: shop, placement, public overview and each tab. */
class TotemTest extends ClientTest {
  /**
   * The totem id is substituted for {id} in the tab cases and appended to the overview commands.
   */
  static final String ID = "0f8fad5b-d9cb-469f-a165-70867728950e";
  /**
   * A totem page with the full permission list, one member, one role, two relations, one stage,
   * one parcel and a paused work site, so each tab has content to show and act on. It is written
   * with single quotes, as every payload in these tests is.
   */
  static final String TABBED = "{'mode':'totem','id':'" + ID + "','name':'Bourg','kind':'VILLAGE','level':1,'days':12.5,"
      + "'dust':200,'capacity':640,'coins':'900','spawn':'place','emblem':'lion','guards':false,'taxHome':'5','taxCommerce':'3',"
      + "'permissions':['INVITE','EXPEL','TERRITORY','EXPAND','PARCELS','TREASURY','GUARDS','FORTIFICATIONS','DIPLOMACY','EMBLEM','ROLES','ASSIGN_ROLES'],"
      + "'members':[{'id':'m1','name':'Alex','title':'Habitant'}],'roles':[{'id':'r1','name':'Garde','mask':1,'color':'GOLD'}],"
      + "'relations':[{'id':'t2','name':'Val','relation':'NEUTRAL'},{'id':'t3','name':'Roc','relation':'ENEMY'}],"
      + "'stages':[{'name':'Hameau','side':'50','cost':'0'}],'parcels':[{'id':'3','sale':true,'price':'100','status':'Libre'}],"
      + "'workId':'w1','workState':'PAUSED','workKind':'TOTEM','workReason':'obstacle',"
      + "'map':{'minX':0,'minZ':0,'maxX':15,'maxZ':15,'sameWorld':false,'parcels':[]}}";
  @Test
  void shopBuysAFoundingTotemSellsAndCollects() {
    receive("{'mode':'totem','shop':true,'price':'5000','coins':'6200','offer':'founder'}");
    assertInstanceOf(TotemScreen.class, mc.gui.screen());
    assertTrue(HostExample.draw(mc).containsAll(List.of("Totem fondateur · 5000 pièces", "Ton solde : 6200 pièces")));
    // Four presses send three commands: Acheter only leads to Confirmer, which sends the purchase.
    press("Acheter un totem de communauté", "Confirmer", "Hôtel des ventes", "Récupérer mes objets en réserve");
    assertEquals(List.of("valvatra totem acheter founder", "valvatra totem hotel", "valvatra totem recuperer"), sent());
    // The server's answer shows the sales side, which stays there through its refreshes.
    String sales = "{'mode':'totem','shop':true,'price':'5000','coins':'4999','offer':'founder','quantity':'3','crystalsPrice':'40','dustPrice':'12'}";
    receive(sales);
    // Actualiser les prix sends the estimate for the payload's quantity of 3, which is the fourth
    // command checked below.
    press("Actualiser les prix");
    receive(sales);
    assertTrue(HostExample.draw(mc).contains("Pour 3 : cristaux 40 pièces · poussière 12 pièces"));
    // From the sales side, Fonder une communauté goes back to the purchase offer. The screen stays
    // TotemScreen, and Acheter sends nothing without Confirmer.
    press("Fonder une communauté", "Acheter un totem de communauté");
    assertInstanceOf(TotemScreen.class, mc.gui.screen());
    assertEquals(List.of("valvatra totem acheter founder", "valvatra totem hotel", "valvatra totem recuperer", "valvatra totem estimer 3"), sent());
  }

  /**
   * Each row gives the extra payload fields, the presses joined by +, and the expected command.
   * The empty extra is written as two quotes so that CsvSource passes an empty string rather than
   * null, and the third row's extra starts with its own comma.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
    "'' | Fonder la communauté | fonder tok VILLAGE Bourg",
    "'' | Groupe libre + Fonder la communauté | fonder tok FREE_GROUP Bourg",
    ",'imperial':true | Fonder la communauté | imperial-fonder tok Bourg"})
  void placementFoundsAVillageAFreeGroupOrTheCapital(String extra, String presses, String command) {
    receive("{'mode':'totem','placement':true,'token':'tok','side':'50'" + extra + "}");
    // The typed name Bourg ends every founding command, and the token tok comes from the payload.
    HostExample.type(mc, "Nom de communauté", "Bourg");
    // Groupe libre changes the kind from VILLAGE to FREE_GROUP. With imperial true, the command
    // becomes imperial-fonder and carries no kind.
    press(presses.split(" \\+ "));
    press("Confirmer");
    assertEquals(List.of("valvatra totem " + command), sent());
  }

  @Test
  void publicOverviewJoinsRefreshesAndLeaves() {
    // The overview prefix ends with a comma, so each receive closes it with its own flags.
    String overview = "{'mode':'totem','publicOverview':true,'id':'" + ID + "','name':'Bourg','stage':'Hameau','level':'2',"
        + "'side':'50','memberCount':'3','memberCapacity':'10',";
    receive(overview + "'canJoin':true}");
    assertTrue(HostExample.draw(mc).contains("Hameau · Niveau 2"));
    // Actualiser sends ouvrir with the id, asking for the overview again.
    press("Rejoindre le village", "Actualiser");
    // As a member who may leave, the page shows the role, and Quitter sends only after Confirmer.
    receive(overview + "'isMember':true,'canLeave':true,'roleName':'Garde'}");
    assertTrue(HostExample.draw(mc).contains("Ton grade : Garde"));
    press("Quitter le village", "Confirmer");
    assertEquals(List.of("valvatra totem rejoindre " + ID, "valvatra totem ouvrir " + ID, "valvatra totem quitter " + ID), sent());
  }

  /**
   * Each row names a tab, the presses in it joined by +, the command with {id} for the totem id,
   * and a text the tab must draw. Days 12.5 is drawn as 12,5. Rows ending in Confirmer are actions
   * that ask before sending. In Grades, the command carries role r1, mask 1 and GOLD from the
   * payload.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
    "Aperçu | Déposer poussière | poussiere {id} 1 | Autonomie : 12,5 jours",
    "Aperçu | Appeler le bâtisseur | forge appeler {id} | Autonomie : 12,5 jours",
    "Territoire | Reprendre le chantier | chantier-reprendre {id} w1 | Suspendu : obstacle",
    "Membres | Attribuer ce grade | attribuer {id} m1 r1 | Habitant",
    "Grades | Nouveau grade › + Enregistrer le grade | grade-couleur {id} r1 1 GOLD Garde | GRADES",
    "Évolution | Faire évoluer le Totem + Confirmer | evoluer {id} | 1 · Hameau",
    "Parcelles | Carte et gestion des parcelles | parcelles {id} | #3 · Vente · 100 pièces · Libre",
    "Trésor | Appliquer les taxes | taxes {id} 5 3 | Trésor commun : 900 pièces",
    "Diplomatie | Proposer une alliance + Confirmer | relation {id} t2 ALLY | Relation : Neutre",
    "Gardes | Activer les patrouilles | gardes {id} oui | Patrouilles : désactivées",
    "Réglages | Blason : lion › | blason {id} aigle | Arrivée publique : place"})
  void eachTabShowsItsPartAndSendsItsCommand(String tab, String presses, String command, String text) {
    receive(TABBED);
    press(tab);
    // The supplier builds the drawn text only when the assertion fails.
    assertTrue(HostExample.draw(mc).contains(text), () -> HostExample.draw(mc).toString());
    press(presses.split(" \\+ "));
    // Exactly one command is sent, so pressing the tab itself sends nothing.
    assertEquals(List.of("valvatra totem " + command.replace("{id}", ID)), sent());
  }

  @Test
  void aRefreshKeepsTabAndSelectionAndAnErrorShowsOnTheTotem() {
    // After Val ›, the page shows Relation : Hostile. The identical second payload must keep the
    // Diplomatie tab and that selection, not bring back the Neutre line seen when the tab first
    // opens.
    receive(TABBED);
    press("Diplomatie", "Val ›");
    receive(TABBED);
    List<String> drawn = HostExample.draw(mc);
    assertTrue(drawn.containsAll(List.of("DIPLOMATIE", "Relation : Hostile")), drawn::toString);
    // The error is drawn on the open totem screen, which stays until Fermer closes it.
    receive("{'mode':'error','message':'Permission refusée'}");
    assertTrue(HostExample.draw(mc).contains("Permission refusée"));
    press("Fermer");
    assertNull(mc.gui.screen());
  }
}
