/*
 * Reads the private fields kind, data, x, y, w and h of WorkspaceScreen through reflection, and
 * calls its private send and button methods, to add two buttons to an administration screen whose
 * data reports horror nights as available. The toggle sends a command with the negated enabled
 * flag. The force button sends the force command and is only active when enabled and neither
 * queued nor active. Any reflection failure becomes an IllegalStateException.
 */
package fr.valvatra.client;

import com.google.gson.JsonObject;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/** Adds the horror-night test buttons to the administration workspace screen. */
public final class HorrorAdminButton {
    private HorrorAdminButton() {}

    /**
     * An unknown name throws NoSuchFieldException, which install wraps.
     */
    static Object field(WorkspaceScreen screen, String name) throws ReflectiveOperationException {
        var field = WorkspaceScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    public static String label(boolean enabled) { return "Horreur : " + (enabled ? "ON" : "OFF"); }
    /**
     * Sends the opposite state: when enabled is true, this gives "espace horreur-test false".
     */
    public static String action(boolean enabled) { return "espace horreur-test " + !enabled; }
    public static String forceAction() { return "espace horreur-force"; }

    private static boolean flag(JsonObject data, String name) {
        // A missing key counts as false.
        return data.has(name) && data.get(name).getAsBoolean();
    }

    public static void install(WorkspaceScreen screen) {
        try {
            if (!field(screen, "kind").equals("administration")) return;
            var data = (JsonObject) field(screen, "data");
            // horrorEnabled must be present even though flag would treat its absence as false.
            if (!flag(data, "horrorAvailable") || !data.has("horrorEnabled")) return;
            // An existing "Horreur : " button means install already ran on this screen, so calling
            // it again adds no duplicates.
            for (var child : screen.children()) {
                if (child instanceof Button button && button.getMessage().getString().startsWith("Horreur : ")) return;
            }
            int x = (Integer) field(screen, "x"), y = (Integer) field(screen, "y");
            int w = (Integer) field(screen, "w"), h = (Integer) field(screen, "h");
            // The "Retour" button is narrowed to 50 so the new buttons fit starting at x + 68.
            for (var child : screen.children()) if (child instanceof Button button && button.getMessage().getString().equals("Retour")) button.setWidth(50);
            boolean enabled = flag(data, "horrorEnabled"), queued = flag(data, "horrorForceQueued"), active = flag(data, "horrorActive");
            var send = WorkspaceScreen.class.getDeclaredMethod("send", String.class);
            send.setAccessible(true);
            var create = WorkspaceScreen.class.getDeclaredMethod("button", String.class, int.class, int.class, int.class, Runnable.class);
            create.setAccessible(true);
            // Both runnables capture enabled as it was when install ran. Because Runnable cannot
            // throw checked exceptions, reflection failures are rethrown unchecked.
            Runnable change = () -> { try { send.invoke(screen, action(enabled)); } catch (ReflectiveOperationException failure) { throw new IllegalStateException("Test des nuits indisponible", failure); } };
            Runnable force = () -> { try { send.invoke(screen, forceAction()); } catch (ReflectiveOperationException failure) { throw new IllegalStateException("Lancement du test indisponible", failure); } };
            // With w = 300, w / 2 - 86 is 64, so total is raised to 80. That gives toggleWidth (76
            // * 3 / 5) = 45 and forceWidth 80 - 45 - 4 = 31, which leaves a 4-pixel gap between
            // the buttons.
            int total = Math.max(80, w / 2 - 86), toggleWidth = (total - 4) * 3 / 5, forceWidth = total - toggleWidth - 4;
            var button = (Button) create.invoke(screen, label(enabled), x + 68, y + h - 30, toggleWidth, change);
            // A missing status adds no extra tooltip line.
            String status = data.has("horrorStatus") ? data.get("horrorStatus").getAsString() : "";
            button.setTooltip(Tooltip.create(Component.literal(
                    "Nuits d’horreur (test) : " + (enabled ? "activées" : "désactivées")
                            + "\nFondateur uniquement · Terres sauvages.\nTirage automatique : 10 % des nuits.\nCapitale et territoires protégés exclus.\nDésactiver retire les mobs et effets du test.\nChoix conservé après redémarrage."
                            + (status.isEmpty() ? "" : "\n" + status))));
            // "Prévu" takes priority over "En cours" when both flags are set.
            var forceButton = (Button) create.invoke(screen, queued ? "Prévu" : active ? "En cours" : "Tester", x + 72 + toggleWidth, y + h - 30, forceWidth, force);
            forceButton.active = enabled && !queued && !active;
            forceButton.setTooltip(Tooltip.create(Component.literal(!enabled ? "Active les nuits d’horreur avant de lancer un test."
                    : queued ? "Un test est prévu pour la prochaine nuit." : active ? "Une nuit d’horreur est déjà en cours."
                    : "Forcer une nuit d’horreur une seule fois.\nDe nuit : le test démarre maintenant.\nDe jour : il démarre à la prochaine nuit.\nCapitale et territoires protégés exclus.")));
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Boutons des nuits d’horreur indisponibles", failure);
        }
    }

}
