/*
 * Drives the exchange screens with server payloads and button presses, then checks the chat
 * commands the client sends back. A market page draws balance, item names and unit prices, and its
 * tabs, search and paging each send one totem command. A quote payload only moves to the
 * confirmation screen once the player has asked for that quote, and confirming sends the confirm
 * command with the quote's token, then returns to the exchange.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The exchange through the start: tabs, search, paging, quotes and their confirmation. */
class ExchangeTest extends ClientTest {
  /**
   * The stack is item JSON inside a string, and its custom name "Blé doré" is what the screen
   * draws rather than the row's name.
   */
  static final String WHEAT = "'stack':'{\\'id\\':\\'minecraft:wheat\\',\\'components\\':{\\'minecraft:custom_name\\':\\'Blé doré\\'}}'";
  /**
   * The row's numbers drive the assertions: id 7 goes into buy estimates, slot 3 into sell
   * estimates, count 12 is what Tout selects, and unit 250 and total 3000 are drawn as 2,50 and
   * 30,00 pièces.
   */
  static final String ROW = "{'id':'7','name':'Blé'," + WHEAT + ",'unit':250,'count':12,'maxStack':64,'quality':50,'condition':100,"
      + "'slot':3,'total':3000,'seller':'Alex'}";
  @Test
  void marketTabsSearchPagingAndSales() {
    receive("{'mode':'exchange','buy':true,'page':1,'pages':3,'coins':1500,'cents':7,'items':[" + ROW + "]}");
    assertInstanceOf(ExchangeScreen.class, mc.gui.screen());
    // coins 1500 with cents 7 is drawn as 1500,07.
    assertTrue(HostExample.draw(mc).containsAll(List.of("Solde : 1500,07 pièces", "Blé doré", "2,50 pièces / unité")));
    press("Vendre à la capitale", "Commerces des joueurs", "Mes ventes", "Acheter mon Totem");
    HostExample.type(mc, "Rechercher par nom", "blé");
    press("Rechercher", "›", "‹", "Actualiser");
    // From the search on, every market command carries a trailing token. Since no new page
    // arrives, the screen stays on page 1 of 3, so › asks for 2, ‹ for 0 and Actualiser for 1.
    assertEquals(List.of("totem marche vendre 0", "totem commerces 0", "lots accueil", "totem hotel-boutique",
        "totem marche acheter 0 YmzDqQ", "totem marche acheter 2 YmzDqQ", "totem marche acheter 0 YmzDqQ", "totem marche acheter 1 YmzDqQ"),
        sent().stream().map(command -> command.replace("valvatra ", "")).toList());
  }

  @ParameterizedTest
  @CsvSource(delimiter = '|', quoteCharacter = '"', value = {
    "'buy':true,'items':[ROW] | Préparer l’achat | marche-estimer acheter 7 1"
        + " | 'exchange_quote','buy':true,'quantity':1,'quality':50,'condition':100,'price':250,'name':'Blé'       | marche-confirmer",
    "'buy':false,'items':[ROW] | Préparer la vente | marche-estimer vendre 3 1"
        + " | 'exchange_quote','buy':false,'quantity':1,'quality':50,'condition':100,'price':250,'name':'Blé'      | marche-confirmer",
    "'buy':true,'playerMarket':true,'items':[ROW] | Acheter le lot · 30,00 pièces | commerce-estimer 7"
        + " | 'exchange_quote','buy':true,'playerMarket':true,'quantity':12,'quality':50,'condition':100,'price':3000,'name':'Blé' | commerce-confirmer",
    "'buy':true,'items':[],'decorations':[{'id':'d1','name':'Table','price':'100','support':'sol'}] | Acheter cette décoration"
        + " | meubles-estimer d1 | 'exchange_furniture_quote','name':'Table','price':'100' | meubles-confirmer"})
  void anAskedQuoteOpensTheConfirmationThatSendsTheConfirmCommand(String market, String button, String estimate, String quote, String confirm) {
    receive("{'mode':'exchange','page':0,'pages':1,'coins':50,'cents':0," + market.replace("ROW", ROW) + "}");
    // A quote that arrives before any was asked for is ignored, and the exchange stays open.
    receive("{'mode':" + quote + ",'token':'abc'}");
    assertInstanceOf(ExchangeScreen.class, mc.gui.screen());
    press(button);
    receive("{'mode':" + quote + ",'token':'abc'}");
    assertInstanceOf(RoyalConfirmScreen.class, mc.gui.screen());
    press("Confirmer");
    assertInstanceOf(ExchangeScreen.class, mc.gui.screen());
    // Only the estimate and the confirmation, with token abc, are sent.
    assertEquals(List.of("valvatra totem " + estimate, "valvatra totem " + confirm + " abc"), sent());
  }

  @Test
  void aQuoteIsAskedOnceUntilAnErrorAndTheQuantityIsChecked() {
    receive("{'mode':'exchange','buy':true,'page':0,'pages':1,'coins':50,'cents':0,'items':[" + ROW + "]}");
    // A second press while the first quote is pending sends nothing.
    press("Préparer l’achat", "Préparer l’achat");
    receive("{'mode':'error','message':'Stock changé'}");
    assertTrue(HostExample.draw(mc).contains("Stock changé"));
    // The error message allows a new request, and Tout raises the quantity from 1 to the row's
    // count of 12.
    press("Tout", "Préparer l’achat");
    assertEquals(List.of("valvatra totem marche-estimer acheter 7 1", "valvatra totem marche-estimer acheter 7 12"), sent());
    receive("{'mode':'exchange','buy':true,'page':0,'pages':1,'coins':50,'cents':0,'items':[" + ROW.replace("'count':12", "'count':0") + "]}");
    press("Épuisé");
    // With count 0 the button reads Épuisé and sends nothing.
    assertEquals(2, sent().size());
  }
}
