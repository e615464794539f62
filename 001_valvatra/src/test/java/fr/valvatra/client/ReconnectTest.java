package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Services;

/** "Se reconnecter" on the disconnected screen, against the services stand-in on 127.0.0.1. */
class ReconnectTest {
    /**
     * "ab" repeated 32 times gives 64 characters; the password login, ticket() and the assertion
     * right after it all answer this same nonce.
     */
    static final String NONCE = "ab".repeat(32);
    @TempDir static Path root;
    static Services services;
    Minecraft mc;

    @BeforeAll
    static void serve() throws Exception {
        services = Services.start("port=0", "account.Aldric=motdepasse", "root=" + root, "server-address=127.0.0.1:25565");
    }

    @AfterAll
    static void stop() {
        services.close();
    }

    @BeforeEach
    void connect() {
        // The services file is found two folders above the game directory.
        mc = HostExample.client(root.resolve("runtime/game"));
    }

    /** As the host: the connection is captured as it starts, then it drops and the disconnected screen opens. */
    void disconnect(String address) throws Exception {
        ServerAddress server = ServerAddress.parseString(address);
        ServerData data = new ServerData("ValvaTra", address);
        // Capture runs before startConnecting, as the host does, so the address and server data
        // are held before the drop.
        ReconnectControls.capture(null, mc, server, data, false, null);
        ConnectScreen.startConnecting(null, mc, server, data, false, null);
        mc.gui.setScreen(new DisconnectedScreen(null, Component.literal("Connexion perdue"), Component.literal("Délai dépassé")));
        // The disconnected screen is handed to the client here; the tests press "Se reconnecter"
        // only after this call.
        ValvatraClient.opened(mc.gui.screen());
    }

    /** Runs the client's tasks until done, for at most 10 s. */
    void await(BooleanSupplier done) throws InterruptedException {
        // 10 s in nanoseconds; nanoTime is monotonic, so clock changes cannot shorten or stretch
        // the deadline.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            // The drawn text in the message shows which screen the wait stalled on.
            assertTrue(System.nanoTime() < end, "délai dépassé : " + HostExample.draw(mc));
            Thread.sleep(10);
            // The condition is checked before any task runs, so one that already holds returns
            // without sleeping.
            mc.runTasks();
        }
    }

    void login(String password) {
        // The first EditBox of the login screen is taken as the password field.
        mc.gui.screen().children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast)
                .findFirst().orElseThrow().insertText(password);
        HostExample.press(mc, "Se connecter");
    }

    /** The grant's ticket, as the next login challenge of the game server is answered. */
    static String ticket() {
        byte[] answer = AccountLogin.answer(NONCE, "Aldric", "valvatra:login");
        // The answer is read as ASCII, and the text before the first ':' is the ticket.
        return new String(answer, StandardCharsets.US_ASCII).split(":")[0];
    }

    @Test
    void passwordLoginThenRenewalConnectAgain() throws Exception {
        disconnect("127.0.0.1:25565");
        // No grant to renew yet: the service wants the password.
        HostExample.press(mc, "Se reconnecter");
        await(() -> mc.gui.screen() instanceof ReconnectLoginScreen);
        login("faux");
        await(() -> HostExample.draw(mc).contains("Connexion impossible. Vérifie ton mot de passe et le serveur."));
        login("motdepasse");
        await(() -> mc.gui.screen() instanceof ConnectScreen);
        String first = ticket();
        // Answering the same nonce again gives null: a grant answers one challenge only.
        assertNull(AccountLogin.answer(NONCE, "Aldric", "valvatra:login"));

        // The next drop renews that grant through v1/reconnect, with no password.
        disconnect("127.0.0.1:25565");
        HostExample.press(mc, "Se reconnecter");
        await(() -> mc.gui.screen() instanceof ConnectScreen);
        // Renewal must hand out a new ticket, not replay the one from the password login.
        assertNotEquals(first, ticket());
    }

    @Test
    void anotherServerGetsNoReconnectButton() throws Exception {
        disconnect("127.0.0.1:25566");
        assertFalse(HostExample.draw(mc).contains("Se reconnecter"));
    }
}
