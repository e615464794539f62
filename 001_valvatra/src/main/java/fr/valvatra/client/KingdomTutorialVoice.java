/*
 * Decides whether a payload starts, replaces or stops a tutorial voice line, and plays the line as
 * a VOICE-channel sound with no attenuation. Static state is tied to the current connection: when
 * the connection changes, welcomed and spoken are reset, so each step is voiced at most once per
 * connection unless the payload asks for a replay. Only one line plays at a time, and playing
 * holds it so the next line or a stop request can cancel it.
 */
package fr.valvatra.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** Plays the tutorial guide's voice lines on the voice sound channel. */
public final class KingdomTutorialVoice {
    private static final Identifier WELCOME = Identifier.parse("valvatra:tutorial.welcome");
    /**
     * Compared by identity with the current connection to detect a reconnect.
     */
    private static Object connection;
    private static boolean welcomed;
    private static final Set<Integer> spoken = new HashSet<>();
    private static SimpleSoundInstance playing;

    private KingdomTutorialVoice() {
    }

    private static void stop(Minecraft minecraft) {
        if (playing != null) {
            minecraft.getSoundManager().stop(playing);
            playing = null;
        }
    }

    public static boolean receive(String json) {
        JsonObject data;
        // Malformed JSON or a non-object payload returns false here instead of throwing.
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) return false;
            data = element.getAsJsonObject();
        } catch (RuntimeException exception) {
            return false;
        }
        String mode = data.has("mode") && data.get("mode").isJsonPrimitive() ? data.get("mode").getAsString() : "";
        if (!mode.equals("kingdomTutorialWelcome") && !mode.equals("kingdomTutorialSpeech")
                && !mode.equals("kingdomTutorialVoiceStop") && !mode.equals("kingdomTutorial")) return false;
        Minecraft minecraft = Minecraft.getInstance();
        boolean stopping = mode.equals("kingdomTutorialVoiceStop") || data.has("stop")
                && data.get("stop").isJsonPrimitive() && data.get("stop").getAsBoolean();
        String state = data.has("state") && data.get("state").isJsonPrimitive() ? data.get("state").getAsString() : "";
        // A stop request, or an ignored, paused or completed state, stops the current line; the
        // voice modes report the payload as handled, but kingdomTutorial returns false so the
        // screen still opens.
        if (stopping || state.equals("IGNORED") || state.equals("PAUSED") || state.equals("COMPLETED"))
        {
            stop(minecraft);
            return !mode.equals("kingdomTutorial");
        }
        // A kingdomTutorial payload in any other state ends here without affecting audio.
        if (!mode.equals("kingdomTutorialWelcome") && !mode.equals("kingdomTutorialSpeech")) return false;
        // Without a player, level or connection, the payload counts as handled, but nothing plays
        // and no state changes.
        if (minecraft.player == null || minecraft.level == null || minecraft.getConnection() == null) return true;
        if (connection != minecraft.getConnection()) {
            stop(minecraft);
            connection = minecraft.getConnection();
            welcomed = false;
            spoken.clear();
        }
        boolean replay = data.has("replay") && data.get("replay").isJsonPrimitive()
                && data.get("replay").getAsBoolean();
        int step = 0;
        if (mode.equals("kingdomTutorialSpeech")) {
            try {
                // The step must be a whole number; 2.5 is rejected because getAsDouble differs
                // from the int value.
                if (!data.has("step") || !data.get("step").isJsonPrimitive()
                        || !data.get("step").getAsJsonPrimitive().isNumber()) return true;
                step = data.get("step").getAsInt();
                if (data.get("step").getAsDouble() != step) return true;
            } catch (RuntimeException exception) {
                return true;
            }
            // Speech accepts steps 1 to 8; step 0 is allowed only as a replay, since the welcome
            // mode normally voices it.
            if (step < 0 || step > 8 || step == 0 && !replay) return true;
        }
        if (step == 0) {
            if (welcomed && !replay) return true;
            welcomed = true;
        } else if (!spoken.add(step) && !replay) {
            return true;
        }
        // Any line still playing is cut so that two voice lines never overlap.
        stop(minecraft);
        Identifier identifier = step == 0 ? WELCOME : Identifier.parse("valvatra:tutorial.step_" + step);
        // Attenuation NONE keeps the volume the same wherever the player stands.
        playing = new SimpleSoundInstance(identifier, SoundSource.VOICE, 1.0F, 1.0F,
                RandomSource.create(), false, 0, SoundInstance.Attenuation.NONE, 0.0D, 0.0D, 0.0D, true);
        minecraft.getSoundManager().play(playing);
        return true;
    }
}
