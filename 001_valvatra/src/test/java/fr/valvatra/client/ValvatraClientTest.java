/*
 * Calls each ValvatraClient entry point once on a fresh client, as the game would: payloads of
 * three kinds, tick, hud rendering and the screen-opened hook. Each test checks the screen, skin
 * store, drawn text or command the call leads to. The skin test also shows that disconnect clears
 * the skins received during the session.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valvatra.protocol.BankPayload;
import fr.valvatra.protocol.CivicPayload;
import fr.valvatra.protocol.SkinPayload;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a host event, each through the start as the game client calls it. */
class ValvatraClientTest {
    @TempDir Path game;
    Minecraft mc;

    @BeforeEach
    void connect() {
        mc = HostExample.client(game);
    }

    @Test
    void civicPayloadOpensItsPageAndAButtonSendsItsCommand() {
        // A profile payload opens the civic page, and its Mon escorte button sends the command
        // with no slash.
        ValvatraClient.payload(mc.getConnection(), new CivicPayload(
                "{\"mode\":\"profile\",\"name\":\"Aldric\",\"rank\":\"Citoyen\",\"job\":\"Fermier\",\"minutes\":42}"));
        assertInstanceOf(CivicScreen.class, mc.gui.screen());
        assertTrue(HostExample.draw(mc).contains("Fermier"));
        HostExample.press(mc, "Mon escorte");
        assertEquals(List.of("valvatra escorte"), mc.getConnection().sentCommands());
    }

    @Test
    void bankPayloadOpensTheBank() {
        // The bank figures only need to be accepted here, since only the screen type is checked.
        ValvatraClient.payload(mc.getConnection(), new BankPayload(UUID.randomUUID(), 1250, 3, 600, 0, 64, 0));
        assertInstanceOf(BankScreen.class, mc.gui.screen());
    }

    @Test
    void skinPayloadReachesAccountSkins() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 64 by 64 PNG is enough for the skin to be stored.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", png);
        UUID player = UUID.randomUUID();
        ValvatraClient.payload(mc.getConnection(), new SkinPayload(player, true, png.toByteArray()));
        assertNotNull(AccountSkins.get(player));
        // Disconnecting drops the stored skin, so get returns null afterwards.
        ValvatraClient.disconnect();
        assertEquals(null, AccountSkins.get(player));
    }

    @Test
    void tickRunsTheShortcutKeys() {
        // A tick runs before the key goes down and again after. The second tick must open the main
        // menu.
        ValvatraClient.tick();
        HudKeys.MAIN_MENU.setDown(true);
        ValvatraClient.tick();
        assertInstanceOf(SkarScreen.class, mc.gui.screen());
    }

    @Test
    void hudRenderDrawsTheKingdomPanels() {
        // The hud object in the progress payload carries the quest title that the panel must draw.
        ValvatraClient.payload(mc.getConnection(), new CivicPayload("{\"mode\":\"progress\",\"visible\":true,\"name\":\"Fermier\","
                + "\"xp\":120,\"role\":\"CITOYEN\",\"roleLabel\":\"Citoyen\",\"totemEnabled\":true,"
                + "\"hud\":{\"world\":\"minecraft:overworld\",\"questTitle\":\"Premiers pas\",\"coins\":1234,\"questProgress\":1,\"questTarget\":3}}"));
        // drawnText lets the assertion read the text that hud wrote into this extractor.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(mc.gui.width, mc.gui.height);
        ValvatraClient.hud(graphics);
        assertTrue(graphics.drawnText().stream().anyMatch(text -> text.contains("Premiers pas")), graphics.drawnText().toString());
    }

    @Test
    void inventoryScreenGetsTheAccessButton() throws Exception {
        // The button is added by the opened hook, which the test calls itself, just as it calls it
        // for the disconnected screen.
        mc.gui.setScreen(new InventoryScreen(mc.player));
        ValvatraClient.opened(mc.gui.screen());
        HostExample.press(mc, "Espace ValvaTra");
        assertInstanceOf(SkarScreen.class, mc.gui.screen());
    }
}
