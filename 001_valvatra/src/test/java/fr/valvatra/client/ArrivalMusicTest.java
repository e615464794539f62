/*
 * Sends the welcome civic payload and reads the location of the music then playing, to check that
 * the arrival track starts once per connection.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.valvatra.protocol.CivicPayload;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.Music;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The arrival music of the welcome page. */
class ArrivalMusicTest {
    static final String WELCOME = "{\"mode\":\"welcome\",\"name\":\"Aldric\",\"rank\":\"Voyageur\"}";
    @TempDir Path game;

    static Minecraft connected(Path game) {
        Minecraft mc = HostExample.client(game);
        mc.setCurrentServer(new ServerData("ValvaTra", "127.0.0.1:25565"));
        return mc;
    }

    static Identifier welcome(Minecraft mc) {
        ValvatraClient.payload(mc.getConnection(), new CivicPayload(WELCOME));
        Music music = mc.getMusicManager().playing();
        // Null when the payload started no music.
        return music == null ? null : music.sound().value().location();
    }

    @Test
    void playsOncePerConnectionOnTheWelcomePage() {
        Minecraft mc = connected(game);
        assertEquals(Identifier.parse("valvatra:music.arrival"), welcome(mc));
        mc.getMusicManager().stopPlaying();
        // After stopping, a second welcome on the same connection must not start the track again,
        // while a newly connected client hears it once more.
        assertNull(welcome(mc));
        assertEquals(Identifier.parse("valvatra:music.arrival"), welcome(connected(game)));
    }
}
