/*
 * Draws a centred panel listing the online players for as long as the player-list key is held, and
 * otherwise draws nothing. `renderIfHeld` checks the conditions through `held`, sorts the listed
 * players and recolours each name through `name`. It then picks a column count by trying more
 * columns until the wrapped names fit the screen height. Its return value tells the caller whether
 * the overlay was drawn this frame.
 */
package fr.valvatra.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;

/** Joueurs connectés au centre de l'écran tant que la touche native de liste des joueurs est tenue. */
public final class PlayerListOverlay {
  private PlayerListOverlay() {}

  /**
   * All conditions must hold together: a player, a level and a connection exist, no screen is
   * open, the HUD is not hidden, `InventoryAccessButton.available()` is true and the key is down.
   * If any one of them is false, `renderIfHeld` returns false without drawing.
   */
  static boolean held() {
    Minecraft mc = Minecraft.getInstance();
    return mc.player != null && mc.level != null && mc.getConnection() != null && mc.gui.screen() == null
        && !mc.gui.hud.isHidden() && InventoryAccessButton.available() && mc.options.keyPlayerList.isDown();
  }

  /**
   * Starts from the tab list's display name and flattens it into its styled parts. A part with no
   * colour, or with exactly white, is given `0x343D49`; every other colour is kept as it is.
   */
  static Component name(PlayerInfo player) {
    Component original = Minecraft.getInstance().gui.hud.getTabList().getNameForDisplay(player);
    MutableComponent result = Component.empty();
    for (Component part : original.toFlatList()) {
      Style style = part.getStyle();
      TextColor color = style.getColor();
      if (color == null || color.getValue() == 0xFFFFFF) style = style.withColor(0x343D49);
      result.append(part.copy().setStyle(style));
    }
    return result;
  }

  public static boolean renderIfHeld(GuiGraphicsExtractor g) {
    if (!held()) return false;
    Minecraft mc = Minecraft.getInstance();
    Font font = ImperialTypography.font(mc.font);
    ArrayList<PlayerInfo> players = new ArrayList<>(mc.getConnection().getListedOnlinePlayers());
    // Players are sorted by tab-list order from highest to lowest, and ties are ordered by profile
    // name ignoring case.
    players.sort(Comparator.comparingInt(PlayerInfo::getTabListOrder).reversed()
        .thenComparing(p -> p.getProfile().name(), String.CASE_INSENSITIVE_ORDER));

    int sw = g.guiWidth(), sh = g.guiHeight();
    // The panel width keeps 12 pixels of margin on each side and is clamped to 48–600. The usable
    // list height is the screen height minus 88, and never less than 28.
    int w = Math.max(48, Math.min(600, sw - 24)), usable = Math.max(28, sh - 88);
    int columns = 1, rowHeight = 20;
    List<List<FormattedCharSequence>> lines = List.of();
    // Tries 1 column, then 2, up to `w / 120` columns (at least one), re-wrapping every name at
    // each attempt. A row is 10 pixels per line of the tallest wrapped name, plus 10. The loop
    // stops at the first count whose rows fit `usable`; if none fits, the last attempt is kept.
    // Example: w=600, usable=412, 40 one-line names, rowHeight 20: one column needs 800, two
    // columns need 400, so it stops at 2.
    for (int attempt = 1; attempt <= Math.max(1, w / 120); attempt++) {
      int columnWidth = (w - 24) / attempt;
      ArrayList<List<FormattedCharSequence>> wrapped = new ArrayList<>();
      int maxLines = 1;
      for (PlayerInfo player : players) {
        List<FormattedCharSequence> row = font.split(name(player), Math.max(20, columnWidth - 16));
        wrapped.add(row); maxLines = Math.max(maxLines, row.size());
      }
      columns = attempt; rowHeight = maxLines * 10 + 10; lines = wrapped;
      if (((players.size() + columns - 1) / columns) * rowHeight <= usable) break;
    }
    // When even the last attempt overflows, only as many rows as fit are drawn. Example: usable
    // 200, rowHeight 20, 2 columns gives 10 rows, a capacity of 20 and shown 20; the other players
    // are counted in the footer.
    int visibleRows = Math.max(1, usable / rowHeight), capacity = visibleRows * columns;
    int shown = Math.min(players.size(), capacity), rows = Math.max(1, (shown + columns - 1) / columns);
    // The 64 extra pixels cover the header above the rows and the footer below them. The top edge
    // is kept at least 4 pixels from the screen edge.
    int h = 64 + rows * rowHeight, x = (sw - w) / 2, y = Math.max(4, (sh - h) / 2);
    int columnWidth = (w - 24) / columns;

    g.nextStratum();
    g.fill(0, 0, sw, sh, 0x94000000);
    RoyalSurface.panel(g, x, y, w, h, 12);
    g.text(font, "Joueurs connectés · " + players.size(), x + 14, y + 12, RoyalTheme.INK, false);
    g.fill(x + 12, y + 29, x + w - 12, y + 30, RoyalTheme.EDGE);
    for (int i = 0; i < shown; i++) {
      // Names fill column by column. With rows=10, index 13 lands in column 1, row 3.
      int column = i / rows, row = i % rows;
      int xx = x + 12 + column * columnWidth, yy = y + 35 + row * rowHeight;
      // Only even rows get the tinted band, which alternates row backgrounds down each column.
      if (row % 2 == 0) g.fill(xx, yy, xx + columnWidth - 3, yy + rowHeight - 3, 0x14735B39);
      List<FormattedCharSequence> text = lines.get(i);
      for (int line = 0; line < text.size(); line++)
        g.text(font, text.get(line), xx + 6, yy + 3 + line * 10, RoyalTheme.INK, false);
    }
    String key = mc.options.keyPlayerList.getTranslatedKeyMessage().getString();
    String footer = "Relâche " + key + " pour revenir au jeu";
    // The footer reports how many players were left out by the capacity limit, and is cut to fit
    // the panel width.
    if (shown < players.size()) footer += " · +" + (players.size() - shown) + " joueurs";
    g.text(font, ImperialSkin.fit(font, footer, w - 28), x + 14, y + h - 19, RoyalTheme.MUTED, false);
    return true;
  }
}
