/*
 * Feeds SkinPayloads through ValvatraClient.payload on a client that HostExample builds in a
 * temporary game directory, then checks both AccountSkins and the texture manager. It covers
 * clearing by an empty image, the loss of a held skin when an image of the wrong size arrives, and
 * a fresh client forgetting the skins of the previous one.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.valvatra.protocol.SkinPayload;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the account skins that arrive as SkinPayload (the 64×64 case is in ValvatraClientTest). */
class AccountSkinsTest {
    @TempDir Path game;
    final UUID player = UUID.randomUUID();

    /**
     * Encodes a blank ARGB image of the given size as PNG, so only the dimensions differ between
     * payloads.
     */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", png);
        return png.toByteArray();
    }

    @Test
    void emptyImageClearsAndOtherSizesAreRefused() throws Exception {
        Minecraft mc = HostExample.client(game);
        // Checking this texture as well as AccountSkins.get shows the skin is released from the
        // texture manager, not only forgotten.
        Identifier texture = Identifier.fromNamespaceAndPath("valvatra", "account_skin/" + player);
        ValvatraClient.payload(mc.getConnection(), new SkinPayload(player, false, png(64, 64)));
        ValvatraClient.payload(mc.getConnection(), new SkinPayload(player, false, new byte[0]));
        assertNull(AccountSkins.get(player));
        assertNull(mc.getTextureManager().getTexture(texture));
        // A refused image also drops the skin the player had.
        ValvatraClient.payload(mc.getConnection(), new SkinPayload(player, false, png(64, 64)));
        ValvatraClient.payload(mc.getConnection(), new SkinPayload(player, false, png(64, 32)));
        assertNull(AccountSkins.get(player));
        assertNull(mc.getTextureManager().getTexture(texture));
    }

    @Test
    void aNewConnectionStartsWithoutSkins() throws Exception {
        Minecraft mc = HostExample.client(game);
        ValvatraClient.payload(mc.getConnection(), new SkinPayload(player, true, png(64, 64)));
        assertNotNull(AccountSkins.get(player));
        // Building a new client stands for a new connection.
        HostExample.client(game);
        assertNull(AccountSkins.get(player));
    }
}
