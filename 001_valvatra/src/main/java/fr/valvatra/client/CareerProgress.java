/*
 * Keeps the client's profession progress as static state, filled by receive from server JSON and
 * read by HUD and menu code. receive first lets ArmorVisibility claim the message, ignores modes
 * other than "progress", then stores the fields and passes the data on to KingdomHud,
 * ProgressFeedback and ProfessionProgressClient. Every reader compares the stored connection
 * object with the player's current connection, so state left from an earlier connection reads as
 * defaults. When totemEnabled is set, levels and bars come from ProgressFeedback; otherwise they
 * come from CareerMath.
 */
package fr.valvatra.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.valvatra.protocol.CareerMath;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Profession progress received from the server as JSON. */
public final class CareerProgress {
  /**
   * This is compared by reference only, and only to tell whether the stored state belongs to the
   * current connection.
   */
  private static Object connection;
  private static String name = "";
  private static String role = "";
  private static String roleLabel = "";
  private static String theme = "DEFAULT";
  private static long xp;
  private static boolean visible;
  private static boolean totemEnabled;
  private static boolean community;
  private static final ProgressFeedback feedback = new ProgressFeedback();

  public static boolean receive(Object source, String json) {
    // A true result means ArmorVisibility consumed the message, so no progress state is touched.
    if (ArmorVisibility.receive(source, json)) return true;
    JsonObject data = JsonParser.parseString(json).getAsJsonObject();
    if (!data.get("mode").getAsString().equals("progress")) return false;
    // Optional flags read as false when the key is absent.
    totemEnabled = data.has("totemEnabled") && data.get("totemEnabled").getAsBoolean();
    community = data.has("community") && data.get("community").getAsBoolean();
    KingdomHud.receive(source, data);
    connection = source;
    role = data.has("role") ? data.get("role").getAsString() : "";
    roleLabel = data.has("roleLabel") ? data.get("roleLabel").getAsString() : "";
    theme = data.has("theme") ? data.get("theme").getAsString() : "DEFAULT";
    visible = data.get("visible").getAsBoolean();
    // name and xp only update when visible. While hidden they keep their previous values, which
    // active() then stops showing. feedback still receives that last xp. xp is floored at 0.
    if (visible) {
      name = data.get("name").getAsString();
      xp = Math.max(0L, data.get("xp").getAsLong());
    }
    feedback.receive(source, visible && totemEnabled, xp, System.nanoTime());
    ProfessionProgressClient.receive(source, data, xp);
    return true;
  }

  public static boolean totemEnabled() {
    return connected() && totemEnabled;
  }
  public static boolean community() {
    return connected() && community;
  }

  public static String role() { return connected() ? role : ""; }
  public static String theme() { return connected() ? theme : "DEFAULT"; }
  public static String roleLabel() { return connected() ? roleLabel : ""; }
  /**
   * Without a visible profession on this connection, the generic label "Mon métier" is returned.
   */
  public static String jobLabel() { return active() ? name : "Mon métier"; }

  private static boolean connected() {
    Minecraft m = Minecraft.getInstance();
    // Identity comparison. Any reconnect creates a different connection object, which invalidates
    // everything stored.
    return m.player != null && m.player.connection == connection;
  }

  /** Whether the current connection supplied a visible profession. */
  private static boolean active() {
    Minecraft mc = Minecraft.getInstance();
    return visible && mc.player != null && mc.player.connection == connection;
  }

  private static void bar(GuiGraphicsExtractor g, int x, int y, int width) {
    if (!active()) return;
    g.fill(x, y, x + width, y + 3, 0xB0302925);
    // A dark 3-pixel strip is drawn first, then a 1-pixel gold line on its middle row, sized as
    // width times the progress fraction. For example, width 100 and progress 0.42 give 42 pixels.
    g.fill(x, y + 1, x + (int) (width * (totemEnabled ? ProgressFeedback.progress(xp) : CareerMath.progress(xp))),
        y + 2, 0xFFE0B568);
  }

  public static boolean menu(GuiGraphicsExtractor g, int x, int y, int width) {
    return menu(g, x, y, width, RoyalTheme.MUTED);
  }

  /**
   * Returns false without drawing when inactive, so callers can tell whether the label and bar
   * were shown. The label is cut to fit width.
   */
  public static boolean menu(GuiGraphicsExtractor g, int x, int y, int width, int color) {
    if (!active()) return false;
    Font font = ImperialTypography.font(Minecraft.getInstance().font);
    // The label reads name, level, then either XP within the level or the percentage bonus, for
    // example "Name · Niv. 3 · +5 %".
    String label = name + " · Niv. " + (totemEnabled ? ProgressFeedback.level(xp) : CareerMath.level(xp))
        + " · " + (totemEnabled ? progressLabel(xp) : "+" + CareerMath.bonus(xp) + " %");
    g.text(font, font.plainSubstrByWidth(label, width), x, y, color, false);
    bar(g, x, y + 11, width);
    return true;
  }

  /**
   * These package-level accessors return zero values unless a visible profession with the totem
   * enabled belongs to the current connection.
   */
  static boolean general() { return active() && totemEnabled; }
  static long experience() { return general() ? xp : 0L; }
  static long gain() { return general() ? feedback.gain(connection, System.nanoTime()) : 0L; }
  static double fill() { return general() ? feedback.fill(connection, HudPreferences.animations, System.nanoTime()) : 0.0D; }

  /**
   * Shows XP earned inside the current level over that level's size. If floor gave 100 and ceiling
   * 250 for a total of 160, it reads "60 / 150 XP".
   */
  static String progressLabel(long total) {
    total = Math.max(0L, total);
    return (total - ProgressFeedback.floor(total)) + " / "
        + (ProgressFeedback.ceiling(total) - ProgressFeedback.floor(total)) + " XP";
  }
}
