package fr.valvatra.client;

import com.mojang.authlib.GameProfile;
import fr.valvatra.protocol.CivicPayload;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

/**
 * Plays the game client's part with the engine stand-in: a player connected to a server whose
 * command tree has `valvatra`, the mod started, a payload handed over, a button pressed.
 * Usage: HostExample PAYLOAD.json ["BUTTON LABEL"]
 */
public final class HostExample {
    /**
     * start registers once per JVM; every later client reuses it.
     */
    private static boolean started;

    /** A client with a player on a ValvaTra server, its game directory in gameDirectory. */
    static Minecraft client(Path gameDirectory) {
        Minecraft mc = new Minecraft(gameDirectory.toFile(), new User("Aldric"));
        ClientPacketListener connection = new ClientPacketListener();
        // The valvatra command marks a ValvaTra server; without it the keys send nothing.
        connection.addCommand("valvatra");
        mc.level = new ClientLevel();
        // Same name-based UUID as for the same name elsewhere in the tests.
        mc.player = new LocalPlayer(mc.level, new GameProfile(UUID.nameUUIDFromBytes("Aldric".getBytes()), "Aldric"), connection);
        if (!started) {
            // The registered renderers are dropped; only the start's other set-up matters here.
            ValvatraClient.start(new ValvatraClient.Renderers() {
                @Override public <T extends net.minecraft.world.entity.Entity> void register(
                        net.minecraft.world.entity.EntityType<? extends T> type,
                        net.minecraft.client.renderer.entity.EntityRendererProvider<T> renderer) {}
            });
            started = true;
        }
        // Each client has its own options, so the keys are bound again every time.
        ValvatraClient.keys(mc.options);
        return mc;
    }

    /** The text that the open screen draws. */
    static List<String> draw(Minecraft mc) {
        return graphics(mc).drawnText();
    }

    /** What the open screen draws: its text with colours, and its textures. */
    static GuiGraphicsExtractor graphics(Minecraft mc) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(mc.gui.width, mc.gui.height);
        // The pointer at −1, −1 is off screen, so nothing is drawn as hovered.
        mc.gui.screen().extractRenderState(graphics, -1, -1, 0);
        return graphics;
    }

    /** Clicks, in the middle, the open screen's widget with this label. */
    static void press(Minecraft mc, String label) {
        press(mc, label, false);
    }

    /** last: the last widget with this label, such as an action button after the list entry of the same name. */
    static void press(Minecraft mc, String label, boolean last) {
        Screen screen = mc.gui.screen();
        // Keeps the first match, or the last when asked; no match throws.
        AbstractWidget widget = screen.children().stream()
                .filter(child -> child instanceof AbstractWidget w && w.getMessage().getString().equals(label))
                .map(AbstractWidget.class::cast).reduce((first, next) -> last ? next : first)
                .orElseThrow(() -> new IllegalArgumentException("Aucun bouton « " + label + " »"));
        // Left button, at the widget's centre.
        screen.mouseClicked(new MouseButtonEvent(widget.getX() + widget.getWidth() / 2.0,
                widget.getY() + widget.getHeight() / 2.0, new MouseButtonInfo(0, 0)), false);
    }

    /** Replaces the text of the open screen's text box with this label, as typing it would. */
    static void type(Minecraft mc, String label, String text) {
        mc.gui.screen().children().stream()
                .filter(child -> child instanceof EditBox box && box.getMessage().getString().equals(label))
                .map(EditBox.class::cast).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Aucun champ « " + label + " »")).setValue(text);
    }

    public static void main(String[] arguments) throws Exception {
        Minecraft mc = client(Files.createTempDirectory("valvatra-client"));
        ValvatraClient.payload(mc.getConnection(), new CivicPayload(Files.readString(Path.of(arguments[0]))));
        // No screen means the payload went to the HUD or the client's state.
        if (mc.gui.screen() == null) {
            System.out.println("Aucun écran ouvert : le message a été pris par le HUD ou l'état du client.");
            return;
        }
        System.out.println("Écran : " + mc.gui.screen().getClass().getSimpleName());
        draw(mc).forEach(System.out::println);
        if (arguments.length > 1) {
            press(mc, arguments[1]);
            System.out.println("Commandes envoyées : " + mc.getConnection().sentCommands());
        }
    }
}
