/*
 * Shows a bank panel built from one BankPayload sent by the server: active time, coins waiting to
 * be withdrawn, the earning rate and the total balance, plus action buttons. The buttons never
 * change the payload. They send chat commands, mostly "valvatra banque" with a verb and the
 * payload's session, so new figures can only appear through a new payload and screen. The screen
 * closes itself after about a minute of ticks or once the player is more than 5 blocks from the
 * payload's block. init and extractRenderState each compute the same 222-pixel-high panel
 * position, so both must change together.
 */
package fr.valvatra.client;

import fr.valvatra.protocol.BankPayload;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class BankScreen extends Screen {
  /**
   * The field initialiser runs before init, so init replaces this with a font built from the
   * client's font.
   */
  private Font font = ImperialTypography.font(super.font);
  private final BankPayload data;
  private int age;

  public BankScreen(BankPayload data) {
    super(Component.literal("Banque du Temps"));
    this.data = data;
  }

  @Override
  protected void init() {
    font = ImperialTypography.font(minecraft.font);
    // The panel is at most 320 wide and keeps 12 pixels free on each side of a narrow window. For
    // example, width 300 gives w 276 and x 12.
    int w = Math.min(320, width - 24);
    int x = (width - w) / 2;
    int y = (height - 222) / 2;
    addRenderableWidget(WikiScreen.button(this, x + w - 54, y + 9));
    BankButton withdraw = addRenderableWidget(
        new BankButton(x + 14, y + 126, w - 28, 25, "Retirer mes pièces", true, b -> send("retirer")));
    // Withdrawal is only possible when at least one coin is pending. The flag is set from the
    // fixed payload, so it cannot change while this screen is open.
    withdraw.active = data.pending() > 0;
    addRenderableWidget(new BankButton(x + 14, y + 157, w - 28, 23, "Comptes et virements", false,
        b -> {
          if (minecraft.player != null) {
            minecraft.player.connection.sendCommand("valvatra services-banque accueil");
          }
        }));
    addRenderableWidget(new BankButton(x + 14, y + 186, (w - 34) / 2, 21, "Actualiser", false,
        b -> send("consulter")));
    // The two bottom buttons share (w - 34) / 2 each. With w 320 that is 143, so the first spans
    // x+14 to x+157 and the second x+163 to x+306, leaving a 6 pixel gap and a 14 pixel right
    // margin.
    addRenderableWidget(new BankButton(x + 20 + ((w - 34) / 2), y + 186, (w - 34) / 2, 21,
        "Fermer", false, b -> onClose()));
  }

  private void send(String verb) {
    if (minecraft.player != null) {
      // The payload's session is appended as the last argument, so every request refers to the
      // bank session this screen was opened for.
      minecraft.player.connection.sendCommand("valvatra banque " + verb + " " + data.session());
    }
  }

  @Override
  public void tick() {
    // Pre-incrementing age closes the screen on the 1201st tick. The 25 limit is a squared
    // distance to the block centre, meaning 5 blocks.
    if (++age > 1200 || minecraft.player == null
        || minecraft.player.distanceToSqr(data.x() + 0.5D, data.y() + 0.5D, data.z() + 0.5D) > 25D) {
      onClose();
    }
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
    int w = Math.min(320, width - 24);
    int x = (width - w) / 2;
    int y = (height - 222) / 2;
    PixelSkin.frame(g, x, y, w, 222);
    ImperialSkin.crest(g, x + (w / 2) - 5, y - 8, 16);
    ImperialSkin.title(g, font, "Banque du Temps", x + 14, y + 13, w - 78, RoyalTheme.GOLD);
    // Seconds split into whole hours and leftover minutes. For example, 7385 seconds gives 2 h and
    // 185 seconds, shown as 3 min.
    row(g, "Temps actif total", (data.activeSeconds() / 3600) + " h "
        + ((data.activeSeconds() % 3600) / 60) + " min", x, y + 45, w);
    row(g, "À retirer", data.pending() + " pièces", x, y + 66, w);
    row(g, "Temps actif", "1 pièce / 10 min", x, y + 87, w);
    // Cents are zero-padded to two digits with a fixed locale, so 12 coins and 5 cents reads
    // "12,05 pièces".
    row(g, "Solde total", data.coins() + ","
        + String.format(Locale.ROOT, "%02d", data.cents()) + " pièces", x, y + 108, w);
    // The panel and rows are drawn first, so the widgets rendered by the superclass sit on top of
    // them.
    super.extractRenderState(g, mx, my, dt);
  }

  private void row(GuiGraphicsExtractor g, String label, String value, int x, int y, int w) {
    g.text(font, ImperialTypography.body(label), x + 14, y, RoyalTheme.INK, false);
    // The value is right-aligned 14 pixels from the panel edge. Its width is measured on the same
    // styled text that is drawn.
    g.text(font, ImperialTypography.body(value),
        x + w - 14 - font.width(ImperialTypography.body(value)), y, RoyalTheme.INK, false);
  }

  /**
   * An inner class, so labels use the screen's current font field. primary selects the highlighted
   * skin and label colour.
   */
  private final class BankButton extends Button {
    private final boolean primary;

    BankButton(int x, int y, int w, int h, String title, boolean primary, OnPress press) {
      super(x, y, w, h, ImperialTypography.body(title), press, Button.DEFAULT_NARRATION);
      this.primary = primary;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float dt) {
      int x = getX();
      int y = getY();
      int w = getWidth();
      int h = getHeight();
      PixelSkin.button(g, x, y, w, h, active, isHoveredOrFocused(), false, primary);
      // The text is centred horizontally by its measured width and vertically by a fixed 9 pixel
      // line height.
      g.text(font, getMessage(), x + ((w - font.width(getMessage())) / 2),
          y + ((h - 9) / 2), PixelSkin.label(active, primary), false);
    }
  }
}
