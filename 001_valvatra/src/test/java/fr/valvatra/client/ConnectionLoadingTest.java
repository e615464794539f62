package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The screen shown while connecting: artwork, waiting bar and the cancel button. */
class ConnectionLoadingTest {
    @TempDir Path game;

    @Test
    void connectScreenShowsTheArtworkAndPlacesCancel() throws Exception {
        Minecraft mc = HostExample.client(game);
        ConnectScreen.startConnecting(null, mc, ServerAddress.parseString("127.0.0.1:25565"),
                new ServerData("ValvaTra", "127.0.0.1:25565"), false, null);
        ValvatraClient.opened(mc.gui.screen());
        AbstractWidget cancel = (AbstractWidget) mc.gui.screen().children().getFirst();
        // A 200-wide button centred on 640 starts at x 220, and sits 28 px above the bottom of
        // 360.
        assertEquals(List.of((640 - 200) / 2, 360 - 28), List.of(cancel.getX(), cancel.getY()));
        // The host's render: the artwork and the waiting band are drawn, the vanilla status line is left out.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(640, 360);
        Component status = Component.literal("Connexion au serveur…");
        ConnectionLoading.render(graphics, status, true);
        ConnectionLoading.omitVanillaStatus(graphics, mc.font, status, 320, 100, -1);
        assertEquals(List.of(), graphics.drawnText());
    }

    @Test
    void coverCropsTheArtworkToTheScreensShape() {
        // Wider than the artwork: top and bottom are cut; taller: the sides.
        assertEquals(new LoadingDesign.Crop(0, 235.5f, 1672, 470), LoadingDesign.cover(1672, 470));
        // The artwork is 1672 × 941. A 209 × 470 screen keeps the full height, and 941 × 209 / 470
        // ≈ 418.4 wide gives 418, centred at (1672 − 418) / 2 = 627.
        assertEquals(new LoadingDesign.Crop(627, 0, 418, 941), LoadingDesign.cover(209, 470));
    }

    @Test
    void waitingBandRisesForCancelAndItsSegmentSlides() {
        List<int[]> fills = new ArrayList<>();
        LoadingDesign.drawWaiting((x0, y0, x1, y1, color) -> fills.add(new int[] {x0, y0, x1, y1, color}), 640, 360, "", 800, true);
        // Band 300×30 centred, 40 px above the bottom; track and gold segment 100 px along it.
        assertEquals(List.of(170, 290, 470, 320), List.of(fills.getFirst()[0], fills.getFirst()[1], fills.getFirst()[2], fills.getFirst()[3]));
        int[] segment = fills.getLast();
        // The segment is clipped at the track's right end, 180 + 100.
        assertEquals(List.of(180 + 52, 309, 180 + 100, 312, 0xFF805E2C), List.of(segment[0], segment[1], segment[2], segment[3], segment[4]));
        fills.clear();
        LoadingDesign.drawWaiting((x0, y0, x1, y1, color) -> fills.add(new int[] {x0, y0, x1, y1, color}), 640, 360, "", 0, false);
        // Without the cancel button the band sits 14 px above the bottom: 316.
        assertEquals(360 - 30 - 14, fills.getFirst()[1]);
        // At the start of a cycle the segment is still hidden on the left: the track is the last shape.
        assertEquals(0x40BA9C62, fills.getLast()[4]);
    }
}
