/*
 * Draws a parchment preview of village buildings beside chest screens whose title carries a
 * building-preview insertion, and adds builder, warehouse and totem-level buttons to totem and
 * workspace screens. Reflection handles to private members of AbstractContainerScreen, TotemScreen
 * and WorkspaceScreen are resolved once at class load. chest() parses the title with key(), asks
 * layout() or galleryLayout() for boxes, then paints them with parchment(), lines() and gallery().
 * totem() and character() check eligibility from the screen's JSON data and compute a placement.
 * They skip the work when their button already exists, then build it through the screen's own
 * button method; its action checks state again before sending a command.
 */
package fr.valvatra.client;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

public final class VillageBuildingPreview {
  /**
   * Insertion prefix that marks a chest title as a preview; the text after it is "key",
   * "key:amount" or "key:service".
   */
  private static final String PREFIX = "valvatra:building-preview:";
  static final Field LEFT = field(AbstractContainerScreen.class, "leftPos"),
      TOP = field(AbstractContainerScreen.class, "topPos"),
      IMAGE_WIDTH = field(AbstractContainerScreen.class, "imageWidth"),
      IMAGE_HEIGHT = field(AbstractContainerScreen.class, "imageHeight");
  private static final Field DATA = field(TotemScreen.class, "data"),
      TAB = field(TotemScreen.class, "tab"),
      Y = field(TotemScreen.class, "y"),
      H = field(TotemScreen.class, "h");
  private static final Method CONTENT_LEFT = method(TotemScreen.class, "contentLeft"),
      CONTENT_WIDTH = method(TotemScreen.class, "contentWidth"),
      BUTTON = method(
          TotemScreen.class, "button", String.class, int.class, int.class, int.class, Runnable.class);
  private static final Field WORKSPACE_KIND = field(WorkspaceScreen.class, "kind"),
      WORKSPACE_X = field(WorkspaceScreen.class, "x"),
      WORKSPACE_Y = field(WorkspaceScreen.class, "y"),
      WORKSPACE_W = field(WorkspaceScreen.class, "w"),
      WORKSPACE_H = field(WorkspaceScreen.class, "h");
  private static final Method WORKSPACE_BUTTON = method(
          WorkspaceScreen.class, "button", String.class, int.class, int.class, int.class, Runnable.class);
  private static final Field WORKSPACE_DATA = field(WorkspaceScreen.class, "data");
  private static final Method WORKSPACE_PERSON = method(WorkspaceScreen.class, "person");

  private VillageBuildingPreview() {}

  /**
   * Any missing name throws ExceptionInInitializerError, so one absent member makes the whole
   * class fail to load rather than failing later at draw time.
   */
  private static Field field(Class<?> c, String name) {
    try {
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f;
    } catch (ReflectiveOperationException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private static Method method(Class<?> c, String name, Class<?>... args) {
    try {
      Method m = c.getDeclaredMethod(name, args);
      m.setAccessible(true);
      return m;
    } catch (ReflectiveOperationException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /**
   * Returns the building key, or "" when the insertion is absent, foreign or malformed. split with
   * limit -1 keeps empty trailing pieces, so "forge:" yields ["forge", ""] and is rejected because
   * quote("") is -1. "warehouse2:20000" and "forge:service" give their keys. For "services", any
   * second piece is accepted.
   */
  static String key(Component title) {
    String v = title.getStyle().getInsertion();
    if (v == null || !v.startsWith(PREFIX)) return "";
    String[] pieces = v.substring(PREFIX.length()).split(":", -1);
    if (pieces.length < 1 || pieces.length > 2) return "";
    String key =
        switch (pieces[0]) {
          case "forge", "warehouse1", "warehouse2", "barracks", "shop", "services" -> pieces[0];
          default -> "";
        };
    return key.isEmpty()
            || (pieces.length == 2
                && (key.equals("services")
                    ? false
                    : !pieces[1].equals("service") && quote(pieces[1]) < 0))
        ? ""
        : key;
  }

  /**
   * Accepts a plain decimal with no leading zero and at most nine digits, so the value is between
   * 0 and 999999999; anything else gives -1.
   */
  private static long quote(String v) {
    return v.matches("0|[1-9][0-9]{0,8}") ? Long.parseLong(v) : -1;
  }

  /**
   * The key check runs first, so the insertion is known to be non-null when endsWith is reached.
   */
  static boolean service(Component title) {
    return !key(title).isEmpty() && title.getStyle().getInsertion().endsWith(":service");
  }

  static String label(String key) {
    return switch (key) {
      case "forge" -> "Forge du village";
      case "warehouse1" -> "Entrepôt · niveau 1";
      case "warehouse2" -> "Entrepôt · niveau 2";
      case "barracks" -> "Caserne du village";
      case "shop" -> "Commerce du village";
      case "services" -> "Services du village";
      default -> "";
    };
  }

  /**
   * Default prices per key; "services" has none and gets "".
   */
  static String price(String key) {
    return switch (key) {
      case "forge" -> "30 000 pièces";
      case "warehouse1" -> "5 000 pièces";
      case "warehouse2" -> "20 000 pièces";
      case "barracks" -> "25 000 pièces";
      case "shop" -> "15 000 pièces";
      default -> "";
    };
  }

  /**
   * Prefers the amount written in the title over the default. The colon search starts after PREFIX
   * so the prefix's own colons are skipped. For example, "shop:20000" formats as "20,000" under
   * Locale.ROOT, and the comma becomes a space: "20 000 pièces". A ":service" suffix is handled
   * before this, so quote never sees "service".
   */
  static String price(Component title) {
    String key = key(title);
    if (key.isEmpty() || key.equals("services")) return "";
    if (service(title)) return "Service installé";
    String v = title.getStyle().getInsertion();
    int suffix = v.indexOf(':', PREFIX.length());
    return suffix < 0
        ? price(key)
        : String.format(Locale.ROOT, "%,d", quote(v.substring(suffix + 1))).replace(',', ' ') + " pièces";
  }

  /**
   * installed switches the forge, barracks and shop texts to what the built version offers;
   * warehouse texts do not change.
   */
  static String detail(String key, boolean installed) {
    return switch (key) {
      case "forge" -> installed ? "Réparations du village" : "Atelier et forgeron";
      case "warehouse1" -> "27 cases partagées";
      case "warehouse2" -> "54 cases partagées";
      case "barracks" -> installed ? "Parle au Capitaine" : "Garnison et Capitaine";
      case "shop" -> installed ? "Achats et ventes" : "Boutique et marchand";
      default -> "";
    };
  }

  // Returns {x, y, width, height, image size} of the preview panel, or null when it does not fit.
  static int[] layout(int sw, int sh, int ix, int iy, int iw, int ih) {
    // Rejects empty dimensions and a container that lies partly outside the screen.
    if (sw < 1
        || sh < 1
        || iw < 1
        || ih < 1
        || ix < 0
        || iy < 0
        || ix + iw > sw
        || iy + ih > sh) return null;
    // Tries image sizes from large to small. The panel is the image plus 6px padding each side,
    // plus 88px for title, price and detail. A size is skipped if the panel plus a 4px margin top
    // and bottom will not fit. The left side needs the panel, a 6px gap and a 4px margin. For
    // image 120: w 132, h 208, it needs sh at least 216 and ix at least 142, and lands at x = ix -
    // 138.
    for (int image : new int[] {120, 104, 92}) {
      int w = image + 12, h = image + 88;
      if (sh < h + 8) continue;
      // Aligns with the container top, clamped to stay 4px from both screen edges.
      int y = Math.max(4, Math.min(iy, sh - h - 4));
      if (ix >= w + 10) return new int[] {ix - w - 6, y, w, h, image};
      if (sw - ix - iw >= w + 10) return new int[] {ix + iw + 6, y, w, h, image};
    }
    // Fallback strip above the container, as wide as it, with a 30px thumbnail; chest() reads
    // image 30 as the compact mode.
    int h = 42;
    if (iy >= h + 8 && iw >= 150) return new int[] {ix, iy - h - 4, iw, h, 30};
    return null;
  }

  /**
   * Returns four boxes, one box, or null, and the fifth value of each box is read by gallery() as
   * its image size or mode. Uses the same bounds check as layout().
   */
  static int[][] galleryLayout(int sw, int sh, int ix, int iy, int iw, int ih) {
    if (sw < 1
        || sh < 1
        || iw < 1
        || ih < 1
        || ix < 0
        || iy < 0
        || ix + iw > sw
        || iy + ih > sh) return null;
    // Full mode needs two 144px boxes stacked with an 8px gap (296px) plus margin on the screen,
    // and room on both sides of the container; the pair is centred vertically.
    int w = 128, h = 144, gap = 8, total = h * 2 + gap;
    if (sh >= total + 8 && ix >= w + 10 && sw - ix - iw >= w + 10) {
      int y = (sh - total) / 2, x = ix - w - 6, right = ix + iw + 6;
      return new int[][] {
        {x, y, w, h, 100}, {x, y + h + gap, w, h, 100},
        {right, y, w, h, 100}, {right, y + h + gap, w, h, 100}
      };
    }
    // Single tall list column, 204px high, tried at shrinking widths; marker 36 selects the list
    // drawing.
    for (int width : new int[] {128, 116, 104}) {
      int height = 204;
      if (sh < height + 8) continue;
      int y = Math.max(4, Math.min(iy, sh - height - 4));
      if (ix >= width + 10) return new int[][] {{ix - width - 6, y, width, height, 36}};
      if (sw - ix - iw >= width + 10) return new int[][] {{ix + iw + 6, y, width, height, 36}};
    }
    // Last resort is a 46px strip 4px above the container; marker 24 selects the icon strip.
    if (iy >= 54 && iw >= 150) return new int[][] {{ix, iy - 50, iw, 46, 24}};
    return null;
  }

  private static Identifier texture(String key) {
    return Identifier.fromNamespaceAndPath("valvatra", "textures/gui/building/" + key + ".png");
  }

  /**
   * Layers a dark edge, a gold edge, a gradient fill and an inset outline, then adds 3x3 studs 5px
   * in from each corner (offsets 5 and w-8).
   */
  private static void parchment(GuiGraphicsExtractor g, int x, int y, int w, int h) {
    g.fill(x, y, x + w, y + h, 0xFF33271D);
    g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFAE8641);
    g.fillGradient(x + 2, y + 2, x + w - 2, y + h - 2, 0xFFF6EAD1, 0xFFE2CCA4);
    g.outline(x + 4, y + 4, w - 8, h - 8, 0xFFC0A06A);
    for (int dx : new int[] {5, w - 8}) {
      for (int dy : new int[] {5, h - 8}) {
        g.fill(x + dx, y + dy, x + dx + 3, y + dy + 3, 0xFF765726);
      }
    }
  }

  /**
   * Wraps value to width w, draws at most max rows 10px apart, and centres each row on its own
   * width when centered is set.
   */
  private static void lines(
      GuiGraphicsExtractor g,
      Font font,
      String value,
      int x,
      int y,
      int w,
      int max,
      int colour,
      boolean centered) {
    List<FormattedCharSequence> rows = font.split(Component.literal(value), w);
    for (int i = 0; i < Math.min(max, rows.size()); i++) {
      FormattedCharSequence row = rows.get(i);
      g.text(font, row, centered ? x + (w - font.width(row)) / 2 : x, y + i * 10, colour, false);
    }
  }

  private static void gallery(GuiGraphicsExtractor g, Font font, int[][] boxes) {
    String[] keys = {"forge", "warehouse1", "barracks", "shop"};
    String[] names = {"Forge", "Entrepôt", "Caserne", "Commerce"};
    // Four boxes mean full mode, one building per box. The 100px image sits at y+22, so it ends at
    // y+122 and the price line at y+129 stays inside the 144px box.
    if (boxes.length == 4) {
      for (int i = 0; i < 4; i++) {
        int x = boxes[i][0], y = boxes[i][1], w = boxes[i][2], h = boxes[i][3], image = boxes[i][4];
        parchment(g, x, y, w, h);
        g.centeredText(font, names[i], x + w / 2, y + 8, 0xFF38291A);
        int ix = x + (w - image) / 2;
        g.outline(ix - 1, y + 21, image + 2, image + 2, 0xFF9B7840);
        g.blit(
            texture(keys[i]),
            ix,
            y + 22,
            ix + image,
            y + 22 + image,
            0.0F,
            1.0F,
            0.0F,
            1.0F);
        // The warehouse card shows the level-1 price with "Dès", since level 2 costs more.
        lines(
            g,
            font,
            i == 1 ? "Dès 5 000 pièces" : price(keys[i]),
            x + 6,
            y + 129,
            w - 12,
            1,
            0xFF42300F,
            true);
      }
    } else {
      int x = boxes[0][0], y = boxes[0][1], w = boxes[0][2], h = boxes[0][3];
      parchment(g, x, y, w, h);
      // Strip mode: four 24px icons on a 32px pitch span 4*32-8 = 120px, which is why the start is
      // centred on 120.
      if (boxes[0][4] == 24) {
        g.centeredText(font, "Services du village", x + w / 2, y + 6, 0xFF38291A);
        int start = x + (w - 120) / 2;
        for (int i = 0; i < 4; i++) {
          g.blit(
              texture(keys[i]),
              start + i * 32,
              y + 18,
              start + i * 32 + 24,
              y + 42,
              0.0F,
              1.0F,
              0.0F,
              1.0F);
        }
      } else {
        g.centeredText(font, "Le village", x + w / 2, y + 8, 0xFF38291A);
        for (int i = 0; i < 4; i++) {
          // Rows are 44px apart from y+23, so the last 36px icon ends at y+191. That is exactly
          // where the footer at h-13 begins for the 204px column.
          int rowY = y + 23 + i * 44;
          g.blit(texture(keys[i]), x + 7, rowY, x + 43, rowY + 36, 0.0F, 1.0F, 0.0F, 1.0F);
          lines(g, font, names[i], x + 48, rowY + 5, w - 54, 1, 0xFF38291A, false);
          // Strips the unit so the amount fits the narrow column; the footer states the unit
          // instead.
          String amount = price(keys[i]).replace(" pièces", "");
          lines(
              g,
              font,
              i == 1 ? "Dès " + amount : amount,
              x + 48,
              rowY + 18,
              w - 54,
              2,
              0xFF594521,
              false);
        }
        g.centeredText(font, "Prix en pièces", x + w / 2, y + h - 13, 0xFF594521);
      }
    }
  }

  /**
   * Runs while drawing a chest screen; titles without a valid preview key draw nothing.
   */
  public static void chest(ContainerScreen screen, GuiGraphicsExtractor g) {
    String key = key(screen.getTitle());
    if (key.isEmpty()) return;
    try {
      if (key.equals("services")) {
        var boxes =
            galleryLayout(
                screen.width,
                screen.height,
                LEFT.getInt(screen),
                TOP.getInt(screen),
                IMAGE_WIDTH.getInt(screen),
                IMAGE_HEIGHT.getInt(screen));
        // No box fits means nothing is drawn rather than overlapping the container.
        if (boxes != null) gallery(g, screen.getFont(), boxes);
        return;
      }
      var box =
          layout(
              screen.width,
              screen.height,
              LEFT.getInt(screen),
              TOP.getInt(screen),
              IMAGE_WIDTH.getInt(screen),
              IMAGE_HEIGHT.getInt(screen));
      if (box == null) return;
      int x = box[0], y = box[1], w = box[2], h = box[3], image = box[4];
      parchment(g, x, y, w, h);
      var font = screen.getFont();
      // Images above 30 come from the side-panel sizes (92 to 120); 30 is the strip fallback.
      if (image > 30) {
        lines(g, font, label(key), x + 6, y + 8, w - 12, 2, 0xFF38291A, true);
        g.horizontalLine(x + 7, x + w - 8, y + 29, 0xFFAE8641);
        g.outline(x + 5, y + 34, image + 2, image + 2, 0xFF9B7840);
        g.blit(
            texture(key),
            x + 6,
            y + 35,
            x + 6 + image,
            y + 35 + image,
            0.0F,
            1.0F,
            0.0F,
            1.0F);
        // Price uses the title so a custom amount or "Service installé" shows; rows start below
        // the image at y+image+43 and y+image+64, inside the h = image+88 panel.
        lines(g, font, price(screen.getTitle()), x + 6, y + image + 43, w - 12, 2, 0xFF42300F, true);
        lines(
            g,
            font,
            detail(key, service(screen.getTitle())),
            x + 6,
            y + image + 64,
            w - 12,
            2,
            0xFF594521,
            true);
      } else {
        // Compact strip: 30px icon on the left, label and price to its right.
        g.blit(texture(key), x + 6, y + 6, x + 36, y + 36, 0.0F, 1.0F, 0.0F, 1.0F);
        lines(g, font, label(key), x + 43, y + 7, w - 49, 2, 0xFF38291A, false);
        lines(g, font, price(screen.getTitle()), x + 43, y + 28, w - 49, 1, 0xFF42300F, false);
      }
    } catch (ReflectiveOperationException ignored) {
    }
  }

  /**
   * Shows the builder only on tab 0 of a plain village totem that has no shop, no placement, is
   * not imperial and is not expired. The id must parse as a UUID, otherwise the thrown exception
   * yields false. Access is then granted by private-view permissions, by isMember, or by the
   * player's UUID appearing in members. A members value that is not an array throws and also
   * yields false.
   */
  static boolean eligible(JsonObject d, UUID player, int tab) {
    try {
      if (tab != 0
          || !"totem".equals(string(d, "mode"))
          || !"VILLAGE".equals(string(d, "kind"))
          || d.has("shop")
          || d.has("placement")
          || bool(d, "imperial")
          || "EXPIRED".equals(string(d, "state"))) return false;
      UUID.fromString(string(d, "id"));
      if (!bool(d, "publicOverview")
          && d.has("permissions")
          && d.get("permissions").isJsonArray()) return true;
      if (bool(d, "isMember")) return true;
      if (player == null || !d.has("members")) return false;
      for (var v : d.getAsJsonArray("members")) {
        if (player.toString().equals(string(v.getAsJsonObject(), "id"))) return true;
      }
    } catch (RuntimeException ignored) {
      return false;
    }
    return false;
  }

  static String command(JsonObject data) {
    // Parsing the id again writes it in canonical UUID form.
    return "valvatra totem forge appeler " + UUID.fromString(string(data, "id"));
  }

  /**
   * Missing keys and JSON null read as "" or false. Other values go through Gson's getAs
   * accessors, which can throw; callers catch RuntimeException.
   */
  private static String string(JsonObject d, String k) {
    return d.has(k) && !d.get(k).isJsonNull() ? d.get(k).getAsString() : "";
  }

  private static boolean bool(JsonObject d, String k) {
    return d.has(k) && !d.get(k).isJsonNull() && d.get(k).getAsBoolean();
  }

  /**
   * Adds the builder button to a totem screen. It needs at least 244px of height and 100px of
   * content width.
   */
  public static void totem(TotemScreen screen) {
    var mc = Minecraft.getInstance();
    if (mc.player == null) return;
    try {
      var data = (JsonObject) DATA.get(screen);
      int tab = TAB.getInt(screen), height = H.getInt(screen);
      if (!eligible(data, mc.player.getUUID(), tab) || height < 244) return;
      int left = (Integer) CONTENT_LEFT.invoke(screen),
          body = (Integer) CONTENT_WIDTH.invoke(screen);
      if (body < 100) return;
      // Stops if the button already exists, so repeated calls do not stack duplicates.
      for (var child : screen.children()) {
        if (child instanceof Button b
            && b.getMessage().getString().equals("Appeler le bâtisseur")) return;
      }
      // Placed 131px above the bottom of the screen's panel and spanning the content width.
      var button =
          (Button)
              BUTTON.invoke(
                  screen,
                  "Appeler le bâtisseur",
                  left,
                  Y.getInt(screen) + height - 131,
                  body,
                  (Runnable)
                      () -> {
                        // The action only fires while this exact screen is open, and it checks
                        // eligibility again with the current tab against the captured data object.
                        if (mc.gui.screen() != screen || mc.player == null) return;
                        try {
                          if (eligible(data, mc.player.getUUID(), TAB.getInt(screen))) {
                            mc.player.connection.sendCommand(command(data));
                          }
                        } catch (ReflectiveOperationException | RuntimeException ignored) {
                        }
                      });
      button.setTooltip(
          Tooltip.create(
              ImperialTypography.body(
                  "Le bâtisseur présente la forge, les entrepôts, la caserne et le commerce du"
                      + " village. Les prix et la source du paiement sont indiqués avant"
                      + " confirmation.")));
    } catch (ReflectiveOperationException | RuntimeException ignored) {
    }
  }

  /**
   * The button is two fifths of the width minus 24, placed 12px in and 73px above the bottom, 16px
   * high. For example w=300 gives 96px; w=200 gives exactly the 56px minimum.
   */
  static int[] characterLayout(int x, int y, int w, int h) {
    int buttonWidth = w * 2 / 5 - 24;
    return w < 200 || h < 174 || buttonWidth < 56
        ? null
        : new int[] {x + 12, y + h - 73, buttonWidth, 16};
  }

  static boolean characterEligible(String kind) {
    return "personnage".equals(kind);
  }

  static String warehouseCommand() {
    return "valvatra totem stockage distant";
  }

  /**
   * The button takes the right half minus margins. It is placed 24px above a guide block whose top
   * sits 127px (h at least 292) or 101px from the bottom, and it must clear the info block by 4px.
   * With y=0 and h=320: info ends at 90+54+10 = 154, guide top is 193, and the button lands at
   * 169. With h=300 it would be 149, which is below 158, so null.
   */
  static int[] adminLayout(int x, int y, int w, int h) {
    int buttonWidth = w / 2 - 17;
    if (w < 240 || h < 174 || buttonWidth < 100) return null;
    int infoEnd = y + 90 + 3 * (h < 280 ? 12 : 18) + 10;
    int guideTop = y + h - (h >= 292 ? 127 : 101);
    int buttonY = guideTop - 24;
    return buttonY < infoEnd + 4 ? null : new int[] {x + w / 2 + 5, buttonY, buttonWidth, 20};
  }

  static String levelCommand(JsonObject person) {
    return "valvatra espace totem-niveau " + UUID.fromString(string(person, "id"));
  }

  /**
   * fromString never returns null; the comparison only forces the id to parse, and a bad id throws
   * and gives false.
   */
  static boolean adminEligible(JsonObject data, JsonObject person) {
    try {
      return "administration".equals(string(data, "kind"))
          && bool(data, "totemEnabled")
          && person != null
          && UUID.fromString(string(person, "id")) != null;
    } catch (RuntimeException ignored) {
      return false;
    }
  }

  /**
   * Strict comparisons, so boxes that merely share an edge do not count as overlapping.
   */
  static boolean overlaps(int[] box, int x, int y, int w, int h) {
    return box[0] < x + w && box[0] + box[2] > x && box[1] < y + h && box[1] + box[3] > y;
  }

  private static void admin(WorkspaceScreen screen) {
    var mc = Minecraft.getInstance();
    if (mc.player == null) return;
    try {
      var data = (JsonObject) WORKSPACE_DATA.get(screen);
      var person = (JsonObject) WORKSPACE_PERSON.invoke(screen);
      if (!adminEligible(data, person)) return;
      var box =
          adminLayout(
              WORKSPACE_X.getInt(screen),
              WORKSPACE_Y.getInt(screen),
              WORKSPACE_W.getInt(screen),
              WORKSPACE_H.getInt(screen));
      if (box == null) return;
      // Gives up if the button exists or any visible widget intersects the planned box.
      for (var child : screen.children()) {
        if (child instanceof AbstractWidget widget) {
          if (widget instanceof Button b && b.getMessage().getString().equals("Niveau du Totem")) {
            return;
          }
          if (widget.visible
              && overlaps(
                  box,
                  widget.getX(),
                  widget.getY(),
                  widget.getWidth(),
                  widget.getHeight())) return;
        }
      }
      // Remembers which person the button was built for.
      String selected = UUID.fromString(string(person, "id")).toString();
      var button =
          (Button)
              WORKSPACE_BUTTON.invoke(
                  screen,
                  "Niveau du Totem",
                  box[0],
                  box[1],
                  box[2],
                  (Runnable)
                      () -> {
                        if (mc.gui.screen() != screen || mc.player == null) return;
                        try {
                          // Reads the selected person again at click time and sends only if it is
                          // still the same one, so a changed selection never levels another
                          // person.
                          var current = (JsonObject) WORKSPACE_PERSON.invoke(screen);
                          if (adminEligible(data, current)
                              && selected.equals(
                                  UUID.fromString(string(current, "id")).toString())) {
                            mc.player.connection.sendCommand(levelCommand(current));
                          }
                        } catch (ReflectiveOperationException | RuntimeException ignored) {
                        }
                      });
      button.setTooltip(
          Tooltip.create(
              Component.literal(
                  "Choisir le niveau du village de "
                      + string(person, "name")
                      + ". Fondateur uniquement ; le serveur vérifie les limites du territoire avant"
                      + " confirmation.")));
    } catch (ReflectiveOperationException | RuntimeException ignored) {
    }
  }

  /**
   * Administration workspaces get the totem-level button; "personnage" workspaces get the remote
   * warehouse button; other kinds get nothing.
   */
  public static void character(WorkspaceScreen screen) {
    var mc = Minecraft.getInstance();
    if (mc.player == null) return;
    try {
      if ("administration".equals(WORKSPACE_KIND.get(screen))) {
        admin(screen);
        return;
      }
      if (!characterEligible((String) WORKSPACE_KIND.get(screen))) return;
      var box =
          characterLayout(
              WORKSPACE_X.getInt(screen),
              WORKSPACE_Y.getInt(screen),
              WORKSPACE_W.getInt(screen),
              WORKSPACE_H.getInt(screen));
      if (box == null) return;
      for (var child : screen.children()) {
        if (child instanceof Button b
            && b.getMessage().getString().equals("Entrepôt du village")) return;
      }
      var button =
          (Button)
              WORKSPACE_BUTTON.invoke(
                  screen,
                  "Entrepôt du village",
                  box[0],
                  box[1],
                  box[2],
                  (Runnable)
                      () -> {
                        if (mc.gui.screen() != screen || mc.player == null) return;
                        mc.player.connection.sendCommand(warehouseCommand());
                      });
      // The screen's button helper takes no height argument, so the 16px height from
      // characterLayout is applied afterwards.
      button.setHeight(box[3]);
      button.setTooltip(
          Tooltip.create(
              ImperialTypography.body(
                  "Ouvrir l’entrepôt de ton village à distance. Le dépôt et le retrait suivent les"
                      + " permissions de ton grade. Un entrepôt installé est nécessaire.")));
    } catch (ReflectiveOperationException | RuntimeException ignored) {
    }
  }
}
