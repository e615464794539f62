/*
 * Drives the main menu end to end on a fresh client for each test. A welcome payload goes through
 * ValvatraClient.payload, and its discovery button opens SkarScreen. The tests then read the
 * widget labels and the commands that the connection records as sent. Each test checks one input
 * the menu depends on: its fixed layout of cards and sections, the entries that depend on commands
 * added to the server's command tree before the menu opens, and the totem cards that follow a
 * progress payload.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valvatra.protocol.CivicPayload;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main menu, opened from the welcome page that a payload brings through the start. */
class SkarMenuTest {
    /**
     * Gives each test's client its own temporary game directory.
     */
    @TempDir Path game;
    Minecraft mc;

    @BeforeEach
    void connect() {
        mc = HostExample.client(game);
    }

    /**
     * Sends a welcome payload and presses its button, then asserts that SkarScreen is open.
     * Calling it again after commands have been added builds a new menu, so the new entries can
     * show.
     */
    private void openMenu() {
        ValvatraClient.payload(mc.getConnection(), new CivicPayload("{\"mode\":\"welcome\",\"name\":\"Aldric\",\"rank\":\"Citoyen\"}"));
        HostExample.press(mc, "Découvrir l’Espace ValvaTra");
        assertInstanceOf(SkarScreen.class, mc.gui.screen());
    }

    /**
     * Reads each child's message text in child order. The cast requires every child of the menu to
     * be an AbstractWidget, or the stream throws ClassCastException.
     */
    private List<String> labels() {
        return mc.gui.screen().children().stream().map(child -> ((AbstractWidget) child).getMessage().getString()).toList();
    }

    @Test
    void cardsSendTheirCommandsAndSectionsListTheirEntries() {
        openMenu();
        // The exact order is asserted: the two header buttons, then the cards, then the back
        // button. No command has been added yet, so no mayor or administrator entry appears.
        assertEquals(List.of("Wiki", "×", "Mon personnage", "Mon logement", "Métiers", "Voyages", "Quêtes & aventures", "Communauté", "Retour au jeu"), labels());
        HostExample.press(mc, "Mon logement");
        // The drawn text is parsed through HudKeysTest.section to confirm which section now shows.
        assertEquals("Mon logement", HudKeysTest.section(HostExample.draw(mc)));
        mc.gui.screen().onClose();
        HostExample.press(mc, "Mon personnage");
        HostExample.press(mc, "Voyages");
        // The message argument prints the current labels when an expected entry is missing.
        assertTrue(labels().containsAll(List.of("Survie libre", "Retour du portail", "Trouver une banque", "Arrêter le guidage")), labels().toString());
        assertFalse(labels().contains("Monde factions"));
        HostExample.press(mc, "Retour du portail");
        HostExample.press(mc, "Trouver une banque");
        // Only the two entry presses sent commands, and the card presses before them sent none.
        // Commands are recorded without a leading slash.
        assertEquals(List.of("valvatra espace personnage", "valvatra guider banque"), mc.getConnection().sentCommands());
        assertNull(mc.gui.screen(), "guidance closes the menu");
    }

    @Test
    void administratorAndMayorEntriesFollowTheServersCommandTree() {
        // With only the mayor's command, Mon village shows but Administration does not. Adding the
        // grade command and opening again shows Ma capitale and Administration, so the menu reads
        // the tree each time it opens.
        mc.getConnection().addCommand("valvatra ville accepter");
        openMenu();
        assertTrue(labels().contains("Mon village"));
        assertFalse(labels().contains("Administration"));
        mc.getConnection().addCommand("valvatra grade definir");
        openMenu();
        assertTrue(labels().containsAll(List.of("Ma capitale", "Administration")), labels().toString());
        HostExample.press(mc, "Administration");
        assertEquals(List.of("valvatra espace administration"), mc.getConnection().sentCommands());
    }

    @Test
    void aKingdomPlayerGetsTheTotemCards() {
        // A progress payload with totemEnabled true and community false, received before the menu
        // opens, gives totem cards. Fonder une communauté and Voyages then send totem commands.
        ValvatraClient.payload(mc.getConnection(), new CivicPayload(
                "{\"mode\":\"progress\",\"visible\":true,\"name\":\"Fermier\",\"xp\":0,\"totemEnabled\":true,\"community\":false}"));
        openMenu();
        HostExample.press(mc, "Fonder une communauté");
        HostExample.press(mc, "Voyages");
        assertEquals(List.of("valvatra totem hotel", "valvatra totem voyages"), mc.getConnection().sentCommands());
    }
}
