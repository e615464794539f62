/*
 * Takes guild member health sent as JSON text, keeps the latest list in static fields and draws it
 * as a small panel on the in-game HUD. receive() accepts only payloads whose mode is "partyHud"
 * and parses at most four members. It also records the connection the payload arrived on and the
 * arrival time. render() draws this data only while it is under five seconds old, came over the
 * player's current connection and is not hidden. preview() draws a fixed three-member sample
 * instead, and both paths use bounds() for placement and draw() for the rows.
 */
package fr.valvatra.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Affichage compact de la vie des membres de la guilde. */
public final class PartyHud {
    /**
     * hp, max and absorption hold the health values as sent. For an offline member, parse() fills
     * in 0, 20 and 0 and sets sameWorld to false.
     */
    public record Member(String name, boolean leader, boolean online, float hp, float max,
                         float absorption, boolean sameWorld) {}

    /**
     * These fields are shared by receive() and render(): the last parsed list, its System.nanoTime
     * arrival, the server's hidden flag, and the connection it came over. render() compares that
     * connection by reference.
     */
    private static List<Member> members = List.of();
    private static long received;
    private static boolean hidden;
    private static Object connection;
    /**
     * The sample covers each row style: a leader with absorption, a low-health member in another
     * world, and an offline member.
     */
    private static final List<Member> SAMPLE = List.of(new Member("Aldric", true, true, 20, 20, 4, true),
            new Member("Ma\u00eblle", false, true, 5, 20, 0, false), new Member("Gauvain", false, false, 0, 20, 0, false));

    public static List<Member> parse(JsonObject data) {
        List<Member> list = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("members")) {
            // Only the first four members are kept, and later array elements are never read.
            if (list.size() == 4) {
                break;
            }
            JsonObject value = element.getAsJsonObject();
            // For an offline member only name, leader and online are read, so its other keys may
            // be absent.
            boolean online = value.get("online").getAsBoolean();
            list.add(new Member(value.get("name").getAsString(),
                    value.get("leader").getAsBoolean(), online,
                    online ? value.get("hp").getAsFloat() : 0,
                    online ? value.get("max").getAsFloat() : 20,
                    online ? value.get("absorption").getAsFloat() : 0,
                    online && value.get("sameWorld").getAsBoolean()));
        }
        return List.copyOf(list);
    }

    public static boolean receive(Object connection, String payload) {
        // A payload that is not a JSON object, or that has no "mode" key, throws an exception here
        // instead of returning false.
        JsonObject data = JsonParser.parseString(payload).getAsJsonObject();
        if (!data.get("mode").getAsString().equals("partyHud")) {
            // Returning false leaves the previous members, connection, time and hidden flag
            // unchanged.
            return false;
        }
        members = parse(data);
        PartyHud.connection = connection;
        // System.nanoTime is monotonic, so the 5 s age check in render() is not affected by
        // changes to the wall clock.
        received = System.nanoTime();
        hidden = data.get("hidden").getAsBoolean();
        return true;
    }

    /**
     * Non-finite values, or a max of zero or less, give 0, which draws an empty bar. Otherwise the
     * result is clamped to 0 to 1: 5 of 20 gives 0.25, and 26 of 20 gives 1.
     */
    public static float ratio(float value, float max) {
        return Float.isFinite(value) && Float.isFinite(max) && max > 0
                ? Math.clamp(value / max, 0, 1) : 0;
    }

    public static void render(GuiGraphicsExtractor g) {
        Minecraft minecraft = Minecraft.getInstance();
        HudPreferences.load();
        // Nothing is drawn when the server hid the HUD, when the "Groupe" panel is turned off,
        // when the data came over another connection, when the GUI is hidden or a screen is open,
        // or when the data is more than 5 s old.
        if (hidden || !HudPreferences.party || members.isEmpty() || minecraft.player == null
                || minecraft.player.connection != connection
                || minecraft.gui.hud.isHidden() || minecraft.gui.screen() != null
                || System.nanoTime() - received > 5_000_000_000L) {
            return;
        }
        // The live panel is sized from the current member count, which is at most four.
        draw(g, members, bounds(g.guiWidth(), g.guiHeight(), false));
    }

    /** Aperçu de l'éditeur du HUD, avec un groupe d'exemple. */
    public static void preview(GuiGraphicsExtractor g) {
        // The sample is drawn whenever the party panel is enabled, without any of the hidden,
        // connection or freshness checks that render() makes.
        if (HudPreferences.party) draw(g, SAMPLE, bounds(g.guiWidth(), g.guiHeight(), true));
    }

    /** Place of the panel: the saved PARTY position, else under the left panels. */
    static HudPreferences.Bounds bounds(int width, int height, boolean preview) {
        // Each member row is 23 px under a 13 px header, and 60 px are kept free at the bottom
        // below the default place. Example: a GUI 240 tall starting at y=100 gives
        // (240-60-100-13)/23 = 2 rows.
        int rows = Math.min((preview ? SAMPLE : members).size(),
                Math.max(0, (height - 60 - KingdomHud.leftEnd() - 13) / 23));
        // The panel is 126 px wide and one 23 px row per member taller than the 13 px header, so
        // three rows give 82 px.
        return HudPreferences.bounds(HudPreferences.Panel.PARTY, width, height, 126, 13 + rows * 23,
                6, KingdomHud.leftEnd());
    }

    private static void draw(GuiGraphicsExtractor g, List<Member> members, HudPreferences.Bounds b) {
        Font font = ImperialTypography.font(Minecraft.getInstance().font);
        int x = b.x();
        int width = b.width();
        int y = b.y();
        // Rows are recounted from the height actually received. A shorter box drops the last
        // members, and a box under 36 px draws nothing, not even the header.
        int visible = Math.min(members.size(), Math.max(0, (b.height() - 13) / 23));
        if (visible == 0) {
            return;
        }
        List<Member> shown = members.subList(0, visible);
        RoyalSurface.panel(g, x, y, width, 13 + shown.size() * 23, 7);
        // When rows are cut, the header shows how many members were left out. For example, four
        // members in two rows read "GUILDE +2".
        g.text(font, "GUILDE" + (shown.size() < members.size() ? " +" + (members.size() - shown.size()) : ""),
                x + 6, y + 3, RoyalTheme.GOLD, false);
        for (Member member : shown) {
            // y moves to each row's baseline first. The name sits 8 px above it and the bar and
            // state text just below, so the first name lands 15 px under the panel top.
            y += 23;
            g.text(font, font.plainSubstrByWidth((member.leader() ? "★ " : "") + member.name(), width - 12),
                    x + 6, y - 8, member.online() ? RoyalTheme.INK : RoyalTheme.MUTED, false);
            if (!member.online()) {
                g.text(font, "Hors ligne", x + 6, y + 3, RoyalTheme.MUTED, false);
                continue;
            }
            // This dark track covers the full 57 px bar, from x+6 to x+63, before the coloured
            // fill is drawn over it.
            g.fill(x + 6, y + 4, x + 63, y + 7, 0xff4c4440);
            float ratio = ratio(member.hp(), member.max());
            // The fill width truncates 57 times the ratio, so 5 of 20 gives 14 px, red because
            // 0.25 is below 0.3. Zero or negative hp makes the bar grey.
            g.fill(x + 6, y + 4, x + 6 + (int) (57 * ratio), y + 7,
                    member.hp() <= 0 ? 0xff777777 : ratio < 0.3 ? 0xffcb615a : 0xff83b475);
            // The text rounds up, so 4.5 of 20 with 2.1 absorption reads "5/20 +3" in gold. An hp
            // of zero or less reads "À terre" instead.
            String state = member.hp() <= 0 ? "À terre"
                    : (int) Math.ceil(member.hp()) + "/" + (int) Math.ceil(member.max())
                    + (member.absorption() > 0 ? " +" + (int) Math.ceil(member.absorption()) : "");
            g.text(font, font.plainSubstrByWidth(state, width - 70), x + 68, y + 1,
                    member.absorption() > 0 ? RoyalTheme.GOLD : RoyalTheme.INK, false);
            // A 2 by 4 px blue mark at the row's right edge flags a member in another world.
            // Offline rows stop before this point, so only online members can get it.
            if (!member.sameWorld()) {
                g.fill(x + width - 4, y - 7, x + width - 2, y - 3, 0xff95b9dc);
            }
        }
    }
}
