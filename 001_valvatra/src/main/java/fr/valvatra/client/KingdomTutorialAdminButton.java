/*
 * Adds a button that reactivates the NPC guide for the person shown in WorkspaceScreen's
 * administration view, reaching that screen's private fields and methods by reflection. install
 * checks the view kind, the person's JSON row, its permission flag and the id shape, then places
 * the button in the right half of the panel. On panels shorter than 292 it squeezes into the row
 * of the existing archive and gift buttons, so it has to run after those widgets exist. Reflection
 * failures are rethrown as IllegalStateException.
 */
package fr.valvatra.client;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Adds the NPC guide reactivation button to the administration workspace through
 * reflection on the workspace screen.
 */
public final class KingdomTutorialAdminButton {
    /**
     * Reads a private field of the given screen by name; int fields come back boxed as Integer.
     */
    static Object field(WorkspaceScreen screen, String name) throws ReflectiveOperationException {
        Field field = WorkspaceScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    public static void install(WorkspaceScreen screen) {
        try {
            // Any other kind, a missing person, or an absent or false flag returns quietly without
            // adding anything.
            if (!field(screen, "kind").equals("administration")) return;
            Method person = WorkspaceScreen.class.getDeclaredMethod("person");
            person.setAccessible(true);
            var row = (JsonObject) person.invoke(screen);
            if (row == null || !row.has("canResumeKingdomTutorial")
                    || !row.get("canResumeKingdomTutorial").getAsBoolean()) return;
            String id = row.get("id").getAsString();
            // The id must be 36 hex digits or dashes, the length of UUID text, before it goes into
            // the command string.
            if (!id.matches("[a-fA-F0-9-]{36}")) return;
            int x = (Integer) field(screen, "x"), y = (Integer) field(screen, "y");
            int w = (Integer) field(screen, "w"), h = (Integer) field(screen, "h");
            // Example: x = 10, w = 400, h = 300 give bx = 215, bw = 183 and by = 183.
            int bx = x + w / 2 + 5, bw = w / 2 - 17, by = y + h - 127;
            String label = "Activer/reprendre le Guide PNJ";
            // Short panel: the archive, gift and guide buttons share one row. With bw 183 and a
            // gift button, cell = (183 − 12) / 3 = 57, the gift moves to bx + 63 and the guide
            // goes to bx + 126; without an archive button nothing is added.
            if (h < 292) {
                Button archive = null, gift = null;
                for (GuiEventListener child : screen.children()) if (child instanceof Button button) {
                    String title = button.getMessage().getString();
                    if (title.equals("Supprimer de la liste") || title.equals("Rétablir le profil")) archive = button;
                    if (title.equals("Donner un Totem")) gift = button;
                }
                if (archive == null) return;
                int count = gift == null ? 2 : 3;
                int cell = (bw - 6 * (count - 1)) / count;
                archive.setWidth(cell);
                if (gift != null) { gift.setX(bx + cell + 6); gift.setWidth(cell); }
                bx += (count - 1) * (cell + 6); bw = cell; by = archive.getY(); label = "Guide PNJ";
            }
            Method send = WorkspaceScreen.class.getDeclaredMethod("send", String.class);
            send.setAccessible(true);
            Method button = WorkspaceScreen.class.getDeclaredMethod("button", String.class,
                    int.class, int.class, int.class, Runnable.class);
            button.setAccessible(true);
            // A Runnable cannot throw checked exceptions, so a reflective failure in send is
            // wrapped as IllegalStateException.
            Runnable activate = () -> {
                try { send.invoke(screen, "espace tutoriel-reactiver " + id); }
                catch (ReflectiveOperationException failure) {
                    throw new IllegalStateException("Guide PNJ indisponible", failure);
                }
            };
            // The screen's own button factory builds the control; its tooltip names the person
            // from the row.
            Button control = (Button) button.invoke(screen, label, bx, by, bw, activate);
            control.setTooltip(Tooltip.create(Component.literal("Activer/reprendre le Guide PNJ pour "
                    + row.get("name").getAsString() + ".\nFondateur uniquement ; aucun nouveau kit ni objet offert.\nLe choix est conservé si le joueur est hors ligne.")));
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Action Guide PNJ indisponible", error);
        }
    }
}
