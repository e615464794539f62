/*
 * Drives DirectionSignScreen through the start. Setup sends a directionSign payload with a token
 * and four encoded rows. The tests then edit lines and press buttons. They check that commands
 * wait for the server's reply and that bad lines are refused before anything is sent.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valvatra.protocol.CivicPayload;
import fr.valvatra.protocol.DirectionLabels;
import fr.valvatra.protocol.DirectionLabels.Row;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The direction sign editor, opened and closed by the server's payloads through the start. */
class DirectionSignTest {
    @TempDir Path game;
    Minecraft mc;

    @BeforeEach
    void open() {
        mc = HostExample.client(game);
        // Per the first test, the rows with 2 and 1 draw as → and ←. The two empty rows fill out
        // the four lines.
        receive("{\"mode\":\"directionSign\",\"token\":\"tok1\",\"placed\":true,\"lines\":\""
                + DirectionLabels.encode(List.of(new Row("Capitale", 2), new Row("Port", 1), new Row("", 0), new Row("", 0))) + "\"}");
    }

    private void receive(String json) {
        ValvatraClient.payload(mc.getConnection(), new CivicPayload(json));
    }

    @Test
    void theEditorSavesTheFourLinesThenRemovesTheSignAfterAReply() {
        assertInstanceOf(DirectionSignScreen.class, mc.gui.screen());
        assertTrue(HostExample.draw(mc).containsAll(List.of("Capitale", "→", "Port", "←")), HostExample.draw(mc).toString());
        HostExample.type(mc, "Destination 3", "Mine");
        // The third row is the first one showing —. Pressing it sets that row's value to 1, as the
        // saved encoding below shows.
        HostExample.press(mc, "—");
        HostExample.press(mc, "Enregistrer");
        HostExample.press(mc, "Récupérer");
        String saved = "valvatra panneaux enregistrer tok1 "
                + DirectionLabels.encode(List.of(new Row("Capitale", 2), new Row("Port", 1), new Row("Mine", 1), new Row("", 0)));
        assertEquals(List.of(saved), mc.getConnection().sentCommands(), "both buttons wait for the reply");

        receive("{\"mode\":\"error\",\"message\":\"Panneau trop loin\"}");
        assertTrue(HostExample.draw(mc).contains("Panneau trop loin"));
        // The error reply ends the wait, so Récupérer now sends its removal command with the same
        // token.
        HostExample.press(mc, "Récupérer");
        assertEquals(List.of(saved, "valvatra panneaux retirer tok1"), mc.getConnection().sentCommands());
        receive("{\"mode\":\"directionSaved\"}");
        // directionSaved closes the editor.
        assertNull(mc.gui.screen());
    }

    @Test
    void linesTheSignCannotHoldAreRefusedBeforeSending() {
        // Rows 3 and 4 are already empty, so clearing rows 1 and 2 leaves no destination.
        HostExample.type(mc, "Destination 1", "");
        HostExample.type(mc, "Destination 2", "");
        HostExample.press(mc, "Enregistrer");
        assertTrue(HostExample.draw(mc).contains("Écris au moins une destination."));
        // Destination 1 now has text but is still refused, with a message starting 13 caractères
        // maximum. Neither refusal sends a command.
        HostExample.type(mc, "Destination 1", "Gare !");
        HostExample.press(mc, "Enregistrer");
        assertTrue(HostExample.draw(mc).stream().anyMatch(text -> text.startsWith("13 caractères maximum")), HostExample.draw(mc).toString());
        assertEquals(List.of(), mc.getConnection().sentCommands());
    }
}
