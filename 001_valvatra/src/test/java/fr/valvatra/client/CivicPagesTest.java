/*
 * Exercises CivicScreen page by page. Each case builds a fresh client, sends a CivicPayload
 * carrying JSON, then types into fields and presses buttons by their labels. The commands the
 * connection recorded are compared with the expected ones. A table drives the accepted path and a
 * second list holds inputs each page must refuse. Separate tests cover the required job choice,
 * the hub's sections and search, click picking on the city map, and an unknown mode.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valvatra.protocol.CivicPayload;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The CivicScreen pages, each opened through the start from a payload: fields typed, buttons pressed, command read. */
class CivicPagesTest {
    @TempDir Path game;

    /** Opens the page, then runs the steps ("Label=text" types into a field, "Label" presses). */
    private Minecraft page(String json, String... steps) {
        // Each call starts its own client, and the assertions expect sentCommands to hold only
        // this page's commands.
        Minecraft mc = HostExample.client(game);
        ValvatraClient.payload(mc.getConnection(), new CivicPayload(json));
        assertInstanceOf(CivicScreen.class, mc.gui.screen(), json);
        for (String step : steps) {
            // Only the first '=' splits a step, so a typed text may itself contain '=', while a
            // label cannot.
            int typed = step.indexOf('=');
            if (typed < 0) HostExample.press(mc, step);
            else HostExample.type(mc, step.substring(0, typed), step.substring(typed + 1));
        }
        return mc;
    }

    /**
     * FERMIER is already chosen and canChoose is set. The refused cases and the required-choice
     * test reuse this payload.
     */
    private static final String JOBS = "{\"mode\":\"jobs\",\"rank\":\"Voyageur\",\"chosen\":\"FERMIER\",\"canChoose\":true,\"jobs\":["
            + "{\"id\":\"FERMIER\",\"name\":\"Fermier\",\"xp\":0,\"level\":1,\"bonus\":0,\"cents\":5,\"gainXp\":2},"
            + "{\"id\":\"MINEUR\",\"name\":\"Mineur\",\"xp\":300,\"level\":3,\"bonus\":4,\"cents\":6,\"gainXp\":3}]}";

    /** Payload, command expected (empty: the page closes and sends nothing), then the steps. */
    private static final List<List<String>> PAGES = List.of(
            List.of("{\"mode\":\"resourceArrival\"}", "", "C’est compris, je pars récolter"),
            List.of("{\"mode\":\"welcome\",\"name\":\"Aldric\",\"rank\":\"Voyageur\",\"chooseJob\":true}", "metier", "Choisir mon métier"),
            List.of("{\"mode\":\"welcome\",\"name\":\"Aldric\",\"rank\":\"Citoyen\",\"totemEnabled\":true}", "guider hotel", "Me guider à l’Hôtel des ventes"),
            List.of("{\"mode\":\"socialInvite\",\"kind\":\"ami\"}", "social ajouter-ami Bertrand", "Pseudo du joueur= Bertrand ", "Envoyer l’invitation"),
            List.of("{\"mode\":\"socialInvite\",\"kind\":\"guilde\"}", "social inviter-groupe Bertrand", "Pseudo du joueur=Bertrand", "Envoyer l’invitation"),
            List.of("{\"mode\":\"lotPrice\",\"lot\":7,\"price\":250}", "lots modifier-prix 7 250 300", "Nouveau prix=300", "Enregistrer le nouveau prix"),
            List.of("{\"mode\":\"businessName\",\"owner\":\"42\"}", "entreprise nom 42 Forge du Nord", "Nom de l’entreprise=Forge du Nord", "Enregistrer le nom"),
            List.of("{\"mode\":\"businessInvite\",\"owner\":\"42\"}", "entreprise inviter 42 Bertrand 15", "Pseudo du joueur=Bertrand", "Part en pourcentage=15", "Proposer le contrat"),
            List.of("{\"mode\":\"businessStock\",\"owner\":\"42\"}", "entreprise vendre 42 500", "Prix du lot=500", "Confier le lot à l’entreprise"),
            List.of("{\"mode\":\"projectBudget\",\"town\":1,\"title\":\"Pont\",\"budget\":1000}", "chantier contrat-budget 1 1000 Pont", "Préparer le contrat"),
            List.of("{\"mode\":\"projectInvite\",\"project\":3}", "chantier inviter-nom 3 Bertrand", "Pseudo du bâtisseur=Bertrand", "Inviter au chantier"),
            List.of("{\"mode\":\"bankTransfer\"}", "services-banque preparer Bertrand 75", "Pseudo du destinataire=Bertrand", "Montant en pièces=75", "Préparer le virement"),
            List.of("{\"mode\":\"companyCreate\"}", "compagnie creer rouge bouclier Les Loups", "Nom de la compagnie=Les Loups",
                    "Couleur : Or", "Emblème : Épée", "Créer ma compagnie"),
            List.of("{\"mode\":\"companyInvite\"}", "compagnie inviter Bertrand", "Pseudo du joueur=Bertrand", "Envoyer l’invitation"),
            List.of("{\"mode\":\"founderMoney\",\"balance\":0,\"credited\":0}", "fonds-fondateur ajouter 500", "Montant en pièces=500", "Créditer mon compte"),
            List.of("{\"mode\":\"salePlatePrice\",\"price\":100,\"token\":\"t1\",\"product\":\"Blé ×64\"}", "plaque-vente confirmer t1 120", "Prix de vente=120", "Confirmer le prix"),
            List.of("{\"mode\":\"stockPrice\"}", "commerce vendre 80", "Prix du lot=80", "Mettre le lot en vente"),
            List.of("{\"mode\":\"offer\",\"id\":5,\"zone\":\"A1\"}", "mairie louer 5 Bertrand A1 30", "Pseudo du locataire=Bertrand", "Prix d’achat=30", "Envoyer la proposition"),
            List.of("{\"mode\":\"leases\",\"leases\":[{\"id\":9,\"rent\":40,\"status\":\"PENDING\",\"area\":\"8 × 8\"}]}", "mairie accepter-location 9",
                    "Accepter : 40 pièces / 24 h", "Confirmer le paiement et la location"),
            List.of("{\"mode\":\"leases\",\"leases\":[{\"id\":9,\"rent\":40,\"status\":\"ACTIVE\",\"area\":\"8 × 8\"}]}", "mairie resilier 9",
                    "Refuser / résilier", "Confirmer la résiliation immédiate"),
            List.of(JOBS, "metier choisir MINEUR", "Mineur", "Choisir ce métier", "Confirmer"),
            List.of("{\"mode\":\"towns\",\"canFound\":true,\"towns\":[{\"id\":1,\"name\":\"Valvatra\",\"coins\":500,\"size\":\"65 × 65\",\"tax\":5,\"cost\":200}]}",
                    "mairie agrandir 1", "Agrandir : 200 pièces", "Confirmer l'achat de +8 blocs par côté"),
            List.of("{\"mode\":\"towns\",\"canFound\":true,\"towns\":[]}", "mairie charte", "Recevoir une charte"),
            List.of("{\"mode\":\"deleteTown\",\"town\":{\"id\":1}}", "equipements ville 1", "Confirmer la suppression"),
            List.of("{\"mode\":\"survey\",\"rent\":\"0\",\"size\":\"8 × 8\",\"area\":64}", "mairie publier 768", "Achat", "Publier la parcelle"),
            List.of("{\"mode\":\"survey\",\"rent\":\"0\",\"size\":\"8 × 8\",\"area\":64}", "mairie publier-location 32", "Prix au mètre carré=0,5", "Publier la parcelle"),
            List.of("{\"mode\":\"plot\",\"id\":5,\"town\":1,\"rent\":\"120\",\"size\":\"8 × 8\",\"area\":64,\"available\":true}", "mairie louer-parcelle 5 120",
                    "Louer cette parcelle", "Confirmer"),
            List.of("{\"mode\":\"plot\",\"id\":5,\"town\":1,\"rent\":\"120\",\"size\":\"8 × 8\",\"area\":64,\"available\":true,\"manager\":true}",
                    "mairie loyer 5 150", "Prix total=150", "Enregistrer le prix"));

    /**
     * Walks the PAGES table. A non-empty expected command must be the only one sent, with
     * 'valvatra ' put in front. An empty one means the last press closes the page without sending.
     * Worked rows: the friend invite trims ' Bertrand ' to Bertrand, and the lot price command
     * carries the lot, the old price and the new price (7 250 300). The rental survey turns 0,5
     * per square metre over an area of 64 into a total of 32, so the comma is read as the decimal
     * mark.
     */
    @Test
    void eachPageSendsItsCommand() {
        for (List<String> page : PAGES) {
            // Index 0 is the payload and index 1 the expected command; elements from index 2 on
            // are the steps.
            Minecraft mc = page(page.get(0), page.subList(2, page.size()).toArray(String[]::new));
            if (page.get(1).isEmpty()) {
                // The payload text is passed as the failure message so a failing row can be
                // identified.
                assertNull(mc.gui.screen(), page.get(0));
                assertEquals(List.of(), mc.getConnection().sentCommands());
            } else assertEquals(List.of("valvatra " + page.get(1)), mc.getConnection().sentCommands(), page.get(0));
        }
    }

    /**
     * Each case types a value its field's rule rejects, or leaves out a needed step, then presses
     * the submit button; none may send a command. The cases are a space inside a player name, a
     * price of 1000001, a 26 percent share where 15 passes, and the two-letter project name Po.
     * The rest are a company name starting with a hyphen, a zero amount, a total of 1.5, and
     * pressing Choisir ce métier without picking a job and confirming.
     */
    @Test
    void fieldsRefuseWhatTheirRulesRefuse() {
        for (String[] refused : new String[][] {
                {"{\"mode\":\"socialInvite\",\"kind\":\"ami\"}", "Pseudo du joueur=Bert rand", "Envoyer l’invitation"},
                {"{\"mode\":\"lotPrice\",\"lot\":7,\"price\":250}", "Nouveau prix=1000001", "Enregistrer le nouveau prix"},
                {"{\"mode\":\"businessInvite\",\"owner\":\"42\"}", "Pseudo du joueur=Bertrand", "Part en pourcentage=26", "Proposer le contrat"},
                {"{\"mode\":\"projectBudget\",\"town\":1,\"title\":\"Pont\",\"budget\":1000}", "Nom du chantier=Po", "Préparer le contrat"},
                {"{\"mode\":\"companyCreate\"}", "Nom de la compagnie=-Loups", "Créer ma compagnie"},
                {"{\"mode\":\"founderMoney\",\"balance\":0,\"credited\":0}", "Montant en pièces=0", "Créditer mon compte"},
                {"{\"mode\":\"survey\",\"rent\":\"0\",\"size\":\"8 × 8\",\"area\":64}", "Prix total=1.5", "Publier la parcelle"},
                {JOBS, "Choisir ce métier"}}) {
            Minecraft mc = page(refused[0], List.of(refused).subList(1, refused.length).toArray(String[]::new));
            assertEquals(List.of(), mc.getConnection().sentCommands(), refused[0]);
        }
    }

    @Test
    void aRequiredJobChoiceBlocksEscapeAndOffersToQuit() {
        // Replacing canChoose with required turns the job page into a choice the player cannot
        // dismiss.
        Minecraft mc = page(JOBS.replace("\"canChoose\":true", "\"required\":true"));
        // Key code 256 is GLFW's Escape, and the page must stay open.
        mc.gui.screen().keyPressed(new KeyEvent(256, 0, 0));
        assertInstanceOf(CivicScreen.class, mc.gui.screen());
        HostExample.press(mc, "Quitter");
        // Quitter leaves the game, so the client no longer has a player.
        assertNull(mc.player);
    }

    @Test
    void hubListsTheRowsOfEachSectionAndSearches() {
        // Only the first row has no section and shows on the opening view. Carte sits under
        // Terrains, and Taxes under Finances with enabled false.
        Minecraft mc = page("{\"mode\":\"hub\",\"title\":\"Mairie\",\"rows\":["
                + "{\"title\":\"Bilan\",\"hint\":\"Caisse : 500 pièces\"},"
                + "{\"title\":\"Carte\",\"hint\":\"Voir les parcelles\",\"command\":\"mairie carte 1\",\"section\":\"Terrains\"},"
                + "{\"title\":\"Taxes\",\"hint\":\"Taux foncier\",\"command\":\"mairie taxe 1 5\",\"section\":\"Finances\",\"enabled\":false}]}");
        assertTrue(HostExample.draw(mc).containsAll(List.of("Mairie", "Bilan", "Caisse : 500 pièces")), HostExample.draw(mc).toString());
        HostExample.press(mc, "Terrains");
        HostExample.press(mc, "Carte", true);
        HostExample.press(mc, "Finances");
        // Taxes is disabled, so pressing it sends nothing and only the map command is recorded.
        HostExample.press(mc, "Taxes", true);
        // A second hub payload replaces the page, this time with a searchCommand and an empty
        // query.
        ValvatraClient.payload(mc.getConnection(), new CivicPayload("{\"mode\":\"hub\",\"title\":\"Habitants\","
                + "\"searchCommand\":\"municipalite chercher\",\"query\":\"\",\"rows\":[]}"));
        HostExample.type(mc, "Rechercher par nom", "Pont Neuf");
        HostExample.press(mc, "Rechercher");
        HostExample.press(mc, "×");
        // The typed query Pont Neuf is sent in encoded form rather than as raw text. The × button
        // sends the search command with no argument.
        assertEquals(List.of("valvatra mairie carte 1", "valvatra municipalite chercher UG9udCBOZXVm", "valvatra municipalite chercher"),
                mc.getConnection().sentCommands());
    }

    @Test
    void mapPicksTheParcelClickedOnTheCityMap() {
        // The town spans 0 to 15 on both axes. Parcel 42 covers 0–7 and is for sale; parcel 43
        // covers 8–15 and is rented.
        Minecraft mc = page("{\"mode\":\"map\",\"id\":1,\"name\":\"Valvatra\",\"minX\":0,\"minZ\":0,\"maxX\":15,\"maxZ\":15,\"sameWorld\":true,\"parcels\":["
                + "[0,7,0,7,\"AVAILABLE\",42,null,{\"area\":64,\"price\":100,\"sale\":true,\"tax\":5}],"
                + "[8,15,8,15,\"RENTED\",43,null,{\"area\":64,\"price\":30,\"sale\":false,\"period\":\"24 h\"}]]}");
        // Before any click the first parcel is the one shown.
        assertTrue(HostExample.draw(mc).contains("Parcelle #42"));
        // The map is drawn at (52, 83), 376 × 199, the town centred: parcel 43 lies below and right of its middle.
        mc.gui.screen().mouseClicked(new MouseButtonEvent(52 + 188 + 40, 83 + 99 + 40, new MouseButtonInfo(0, 0)), false);
        // The click point is 52 + 376/2 = 240 and 83 + 199/2 = 182 (rounded down), plus 40 on each
        // axis. That lands in the quarter where parcel 43 lies.
        assertTrue(HostExample.draw(mc).containsAll(List.of("Parcelle #43", "Louée", "30 pièces")), HostExample.draw(mc).toString());
        // Consulter sends the command for the parcel now selected, not the first one.
        HostExample.press(mc, "Consulter");
        assertEquals(List.of("valvatra mairie parcelle 43"), mc.getConnection().sentCommands());
    }

    @Test
    void anUnknownModeShowsTheBlankPanel() {
        // An unrecognised mode still opens a CivicScreen with its heading and a single child, and
        // Escape closes it.
        Minecraft mc = page("{\"mode\":\"tresor\"}");
        assertTrue(HostExample.draw(mc).contains("FINANCES ET TERRITOIRE"));
        assertEquals(1, mc.gui.screen().children().size());
        mc.gui.screen().keyPressed(new KeyEvent(256, 0, 0));
        assertNull(mc.gui.screen());
    }
}
