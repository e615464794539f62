/*
 * Adds a reconnect button to the disconnected screen and runs the reconnect flow. capture records
 * the connection target when the server matches the configured service, and install uses that
 * record to add the button and a status line. A click runs ReconnectAccounts.refresh on a single
 * daemon worker thread. Back on the game thread, the result is one of three things: a connection
 * using the new grant, the password screen on AuthenticationRequired, or an error message. BUSY
 * allows only one request at a time across refresh and login. current() drops results once the
 * user has left the screen or a newer target has been captured.
 */
package fr.valvatra.client;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public final class ReconnectControls {
    /**
     * Holds the arguments needed to call ConnectScreen.startConnecting again, plus the service and
     * the player name.
     */
    public record Target(Screen parent, ServerAddress address, ServerData data, boolean quickPlay,
                         TransferState transfer, ReconnectService service, String name) {
    }

    /**
     * Replaced on every capture; null when the server is not the configured one, and then install
     * adds no button.
     */
    private static volatile Target last;
    /**
     * Set on the game thread before a task is queued and cleared on the game thread in its
     * callback, so a second click while a request is running does nothing.
     */
    private static final AtomicBoolean BUSY = new AtomicBoolean();
    /**
     * A single thread runs requests one after another; it is a daemon so it never keeps the JVM
     * alive.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ValvaTra reconnect");
        t.setDaemon(true); return t;
    });
    /**
     * Weak keys let closed screens be garbage collected; an entry means the screen already has its
     * button, so a repeat install adds nothing.
     */
    private static final Map<DisconnectedScreen, Boolean> INSTALLED = new WeakHashMap<>();

    public static void capture(Screen parent, Minecraft mc, ServerAddress address, ServerData data,
                               boolean quickPlay, TransferState transfer) {
        // services.properties is read again on every capture; load returns null when it is missing
        // or invalid.
        ReconnectService service = ReconnectService.load(mc.gameDirectory.toPath());
        last = service != null && service.matches(address)
                ? new Target(parent, address, data, quickPlay, transfer, service, mc.getUser().getName())
                : null;
    }

    public static void install(DisconnectedScreen screen) {
        Target target = last;
        // put returns the previous value, so non-null means the screen already has its button.
        if (target == null || INSTALLED.put(screen, Boolean.TRUE) != null) return;
        try {
            // The screen's layout is private, so it is reached by reflection.
            Field layoutField = DisconnectedScreen.class.getDeclaredField("layout");
            layoutField.setAccessible(true);
            // If the field is missing or not readable, the catch below leaves the screen
            // unchanged.
            LinearLayout layout = (LinearLayout) layoutField.get(screen);
            StringWidget status = new StringWidget(0, 0, 280, 18, Component.empty(),
                    screen.getFont());
            Button button = Button.builder(Component.literal("Se reconnecter"),
                    b -> refresh(screen, target, b, status)).width(200).build();
            layout.addChild(button);
            layout.addChild(status);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static boolean current(Screen screen, Target target) {
        // Both checks compare references, so a different screen or Target instance counts as stale
        // even if it holds equal values.
        return Minecraft.getInstance().gui.screen() == screen && last == target;
    }

    private static void refresh(DisconnectedScreen screen, Target target, Button button, StringWidget status) {
        if (!current(screen, target) || !BUSY.compareAndSet(false, true)) return;
        button.active = false; button.setMessage(Component.literal("Connexion…"));
        status.setMessage(Component.empty());
        // The grant and the used flag are read on the game thread before the task is queued; the
        // worker only sees the captured previous.
        var previous = ReconnectSession.current(target.name(), used());
        WORKER.execute(() -> {
            ReconnectSession.Grant fresh = null; boolean login = false; String error = null;
            // AuthenticationRequired extends IOException, so it must be caught before the general
            // Exception clause.
            try { fresh = ReconnectAccounts.refresh(target.service(), previous, target.name()); }
            catch (ReconnectAccounts.AuthenticationRequired e) { login = true; }
            catch (Exception e) { error = "Serveur indisponible. Réessaie dans un instant."; }
            var result = fresh; boolean openLogin = login; String message = error;
            Minecraft.getInstance().execute(() -> {
                // The lock and the button are reset before the current() check, so a stale result
                // never leaves BUSY stuck at true.
                BUSY.set(false); button.active = true;
                button.setMessage(Component.literal("Se reconnecter"));
                if (!current(screen, target)) return;
                if (openLogin) {
                    Minecraft.getInstance().gui.setScreen(new ReconnectLoginScreen(screen, target));
                } else if (result != null) connect(screen, target, result);
                else status.setMessage(Component.literal(message));
            });
        });
    }

    // Reads AccountLogin's private "used" flag; assumes it was used when unreadable.
    private static boolean used() {
        try {
            Field f = AccountLogin.class.getDeclaredField("used");
            f.setAccessible(true);
            // getBoolean(null) reads a static field; an instance field would throw and make this
            // return true.
            return f.getBoolean(null);
        } catch (ReflectiveOperationException ignored) { return true; }
    }

    public static void login(ReconnectLoginScreen screen, Target target, char[] password) {
        if (!current(screen, target) || !BUSY.compareAndSet(false, true)) {
            // The caller passes ownership of the array, so it is wiped even when the request is
            // refused.
            Arrays.fill(password, '\0'); return;
        }
        screen.busy(true);
        WORKER.execute(() -> {
            ReconnectSession.Grant fresh = null;
            try { fresh = ReconnectAccounts.login(target.service(), target.name(), password); }
            catch (Exception ignored) { }
            finally { Arrays.fill(password, '\0'); }
            var result = fresh;
            Minecraft.getInstance().execute(() -> {
                // busy(false) is skipped when the screen is no longer current, since its widgets
                // are no longer shown.
                BUSY.set(false); if (!current(screen, target)) return; screen.busy(false);
                if (result != null) connect(screen, target, result);
                else screen.error("Connexion impossible. Vérifie ton mot de passe et le serveur.");
            });
        });
    }

    private static void connect(Screen screen, Target target, ReconnectSession.Grant grant) {
        if (!current(screen, target)) return;
        // The grant is installed before connecting, so the login handshake can answer with it
        // through ReconnectSession.answer. install throws if the grant now expires within 5 s.
        ReconnectSession.install(grant, target.name());
        ConnectScreen.startConnecting(target.parent(), Minecraft.getInstance(), target.address(),
                target.data(), target.quickPlay(), target.transfer());
    }
}
