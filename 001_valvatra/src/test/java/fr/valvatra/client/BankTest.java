/*
 * Drives the bank counter screen end to end. A BankPayload handed to ValvatraClient.payload must
 * open a BankScreen. The test then checks what it draws, which commands its buttons leave on the
 * fake connection, and how ticks close it. Each test gets a fresh client in its own temporary game
 * folder.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valvatra.protocol.BankPayload;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bank counter, opened by a BankPayload through the start; the client ticks the open screen. */
class BankTest {
    private static final UUID SESSION = UUID.fromString("6f1c2a4e-0000-4000-8000-00000000b4a7");
    @TempDir Path game;
    Minecraft mc;

    @BeforeEach
    void connect() {
        mc = HostExample.client(game);
    }

    /**
     * Sends the same payload each time, changing only the pending amount, and fails at once if no
     * BankScreen opened.
     */
    private void open(long pending) {
        ValvatraClient.payload(mc.getConnection(), new BankPayload(SESSION, 1250, pending, 7385, 0, 64, 0, 5));
        assertInstanceOf(BankScreen.class, mc.gui.screen());
    }

    @Test
    void theBankShowsTheBalanceAndSendsItsRequests() {
        open(3);
        assertTrue(HostExample.draw(mc).containsAll(List.of("1250,05 pièces", "3 pièces", "2 h 3 min")), HostExample.draw(mc).toString());
        // The three presses must yield exactly three commands, in press order. The withdraw and
        // refresh commands carry the session id.
        for (String button : List.of("Retirer mes pièces", "Comptes et virements", "Actualiser")) HostExample.press(mc, button);
        assertEquals(List.of("valvatra banque retirer " + SESSION, "valvatra services-banque accueil", "valvatra banque consulter " + SESSION),
                mc.getConnection().sentCommands());
        HostExample.press(mc, "Fermer");
        assertNull(mc.gui.screen());
    }

    @Test
    void nothingToWithdrawSendsNothing() {
        // With zero pending, the withdraw button must send nothing.
        open(0);
        HostExample.press(mc, "Retirer mes pièces");
        assertEquals(List.of(), mc.getConnection().sentCommands());
    }

    @Test
    void theBankClosesAfterItsTimeOrOnceThePlayerWalksAway() {
        mc.player.setPos(3.5, 64.5, 4.5);
        open(3);
        // The screen stays open through 1200 ticks; the single extra tick below is what closes it.
        for (int tick = 0; tick < 1200; tick++) mc.gui.screen().tick();
        assertInstanceOf(BankScreen.class, mc.gui.screen(), "five blocks away is still at the counter");
        mc.gui.screen().tick();
        assertNull(mc.gui.screen());

        open(3);
        // Moving the player, without waiting out the time, closes the screen on the next tick.
        mc.player.setPos(5.6, 64.5, 0.5);
        mc.gui.screen().tick();
        assertNull(mc.gui.screen());
    }
}
