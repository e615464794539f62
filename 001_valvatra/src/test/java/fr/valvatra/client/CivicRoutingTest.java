/*
 * Checks how CivicPayload modes are routed by ValvatraClient.payload. Close and error act on
 * whatever screen is open. Refresh replies rebuild a page only while it is still shown. New pages
 * push onto, replace or cut back a stack of CivicScreens. Each test starts from a fresh client.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valvatra.protocol.BankPayload;
import fr.valvatra.protocol.CivicPayload;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How CivicScreen.feedback routes what the start hands it, and the page stack that new pages build. */
class CivicRoutingTest {
    /**
     * A hub page whose refresh command is mairie. The %d cash figure lets a test tell a rebuilt
     * page from the old one.
     */
    private static final String MAIRIE = "{\"mode\":\"hub\",\"title\":\"Mairie\",\"refresh\":\"mairie\",\"rows\":[{\"title\":\"Bilan\",\"hint\":\"Caisse : %d pièces\"}]}";
    private static final String LOT = "{\"mode\":\"lotPrice\",\"lot\":7,\"price\":250}";
    @TempDir Path game;
    Minecraft mc;

    @BeforeEach
    void connect() {
        mc = HostExample.client(game);
    }

    /** The pending refreshes are shared by every page: a close ends them, as the server's would. */
    @AfterEach
    void close() {
        receive("{\"mode\":\"close\"}");
    }

    private Screen receive(String json) {
        ValvatraClient.payload(mc.getConnection(), new CivicPayload(json));
        return mc.gui.screen();
    }

    @Test
    void closeClosesOnlyACivicScreen() {
        receive(LOT);
        assertNull(receive("{\"mode\":\"close\"}"));
        ValvatraClient.payload(mc.getConnection(), new BankPayload(UUID.randomUUID(), 10, 0, 60, 0, 0, 0));
        // A close reply removes a CivicScreen but leaves a BankScreen open.
        assertInstanceOf(BankScreen.class, receive("{\"mode\":\"close\"}"));
    }

    @Test
    void anErrorShowsOnTheOpenScreen() {
        receive("{\"mode\":\"companyCreate\"}");
        HostExample.type(mc, "Nom de la compagnie", "Les Loups");
        HostExample.press(mc, "Créer ma compagnie");
        // The second press sends nothing while the first command awaits its reply.
        HostExample.press(mc, "Créer ma compagnie");
        assertEquals(1, mc.getConnection().sentCommands().size());
        receive("{\"mode\":\"error\",\"message\":\"Nom déjà pris\"}");
        assertTrue(HostExample.draw(mc).contains("Nom déjà pris"));
        // After the error reply the same button sends again.
        HostExample.press(mc, "Créer ma compagnie");
        assertEquals(2, mc.getConnection().sentCommands().size());

        // SkarScreen and ManagementScreen, set directly on the client, also display the error
        // text.
        for (Screen screen : List.of(new SkarScreen(null), new ManagementScreen(null, "grades"))) {
            mc.gui.setScreen(screen);
            receive("{\"mode\":\"error\",\"message\":\"Réservé au maire\"}");
            assertTrue(HostExample.draw(mc).contains("Réservé au maire"), screen.getClass().getSimpleName());
        }
        ValvatraClient.payload(mc.getConnection(), new BankPayload(UUID.randomUUID(), 10, 0, 60, 0, 0, 0));
        List<String> bank = HostExample.draw(mc);
        assertInstanceOf(BankScreen.class, receive("{\"mode\":\"error\",\"message\":\"Réservé au maire\"}"));
        // On a BankScreen the error changes nothing that is drawn.
        assertEquals(bank, HostExample.draw(mc));
    }

    @Test
    void aRefreshReplyRebuildsTheShownPageAndIsDroppedOnceThePlayerMovedOn() {
        Screen mairie = receive(MAIRIE.formatted(500));
        receive(LOT);
        // Retour goes back to the same mairie instance and sends its refresh command.
        HostExample.press(mc, "Retour");
        assertSame(mairie, mc.gui.screen());
        assertEquals(List.of("valvatra mairie"), mc.getConnection().sentCommands());
        // The reply replaces the shown page with a rebuilt one that has no navigation parent and
        // shows the new cash figure.
        Screen rebuilt = receive(MAIRIE.formatted(450));
        assertTrue(HostExample.draw(mc).contains("Caisse : 450 pièces"));
        assertNull(((CivicScreen) rebuilt).navigationParent());

        receive(LOT);
        HostExample.press(mc, "Retour");
        // The towns page opens before the refresh reply comes back. The late mairie reply is then
        // dropped and the towns page stays.
        Screen towns = receive("{\"mode\":\"towns\",\"towns\":[]}");
        assertSame(towns, receive(MAIRIE.formatted(400)));
    }

    @Test
    void newPagesFollowTheStackRules() {
        receive("{\"mode\":\"welcome\",\"name\":\"Aldric\",\"rank\":\"Citoyen\"}");
        receive(LOT);
        HostExample.press(mc, "Retour");
        // The lot page opened over the welcome page has nothing to return to, so Retour closes the
        // screen.
        assertNull(mc.gui.screen(), "no page returns to the welcome page");

        Screen mairie = receive(MAIRIE.formatted(500));
        receive(LOT);
        receive("{\"mode\":\"stockPrice\",\"replaceCurrent\":true}");
        HostExample.press(mc, "Annuler");
        assertSame(mairie, mc.gui.screen(), "replaceCurrent took the lot page's place");

        String towns = "{\"mode\":\"towns\",\"towns\":[{\"id\":1,\"name\":\"Valvatra\",\"coins\":500,\"size\":\"65 × 65\",\"tax\":5,\"cost\":200},"
                + "{\"id\":2,\"name\":\"Brumeval\",\"coins\":80,\"size\":\"33 × 33\",\"tax\":3,\"cost\":100}]}";
        receive(towns);
        // The > button moves the towns page to its second town.
        HostExample.press(mc, ">");
        receive(LOT);
        // Receiving towns again while a towns page is on the stack reuses that page instead of
        // pushing a new one.
        receive(towns);
        assertTrue(HostExample.draw(mc).contains("Brumeval (#2)"), "the page already on the stack keeps its place in the list");
        HostExample.press(mc, "Retour");
        assertSame(mairie, mc.gui.screen(), "and the stack is cut back to it");
    }
}
