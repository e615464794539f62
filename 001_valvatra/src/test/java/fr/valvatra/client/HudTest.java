package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import fr.valvatra.protocol.CivicPayload;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HUD as the start draws it (ValvatraClient.hud) from the "progress" and "partyHud" payloads, and the player list hook. */
class HudTest {
  /**
   * Formatted with the XP and the world's id.
   */
  static final String PROGRESS = "{\"mode\":\"progress\",\"visible\":true,\"name\":\"Fermier\",\"xp\":%d,\"roleLabel\":\"Citoyen\",\"totemEnabled\":true,"
      + "\"hud\":{\"world\":\"%s\",\"questTitle\":\"Premiers pas\",\"coins\":1234,\"questProgress\":1,\"questTarget\":3,\"questHint\":\"Récolter\"}}";
  /**
   * Formatted with the "hidden" flag. The members cover a leader with absorption, another world,
   * an offline player and zero health.
   */
  static final String PARTY = "{\"mode\":\"partyHud\",\"hidden\":%s,\"members\":["
      + "{\"name\":\"Alex\",\"leader\":true,\"online\":true,\"hp\":20,\"max\":20,\"absorption\":4,\"sameWorld\":true},"
      + "{\"name\":\"Maëlle\",\"leader\":false,\"online\":true,\"hp\":0.4,\"max\":20,\"absorption\":0,\"sameWorld\":false},"
      + "{\"name\":\"Gauvain\",\"leader\":false,\"online\":false},"
      + "{\"name\":\"Bertille\",\"leader\":false,\"online\":true,\"hp\":0,\"max\":20,\"absorption\":0,\"sameWorld\":true}]}";
  @TempDir Path game;
  Minecraft mc;

  @BeforeEach
  void connect() {
    mc = HostExample.client(game);
  }

  void send(String json) {
    ValvatraClient.payload(mc.getConnection(), new CivicPayload(json));
  }

  /** The text that the HUD draws this frame, the banner's clock as HH:MM. */
  static List<String> hud(Minecraft mc) {
    GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(mc.gui.width, mc.gui.height);
    ValvatraClient.hud(graphics);
    // The clock is replaced so that the expected lists do not depend on the time of day.
    graphics.drawnText().replaceAll(text -> text.matches("\\d\\d:\\d\\d") ? "HH:MM" : text);
    return graphics.drawnText();
  }

  List<String> hud() {
    return hud(mc);
  }

  @Test
  void payloadsSetProfileQuestPartyAndProgress() {
    send(PROGRESS.formatted(120, "minecraft:overworld"));
    send(PARTY.formatted(false));
    // Coins 1234 are drawn as "1 234", and the quest as "1 / 3". Maëlle's 0.4 HP is drawn as 1/20,
    // not 0, and she is listed though she is in another world.
    assertEquals(List.of("HH:MM", "Citoyen", "1 234 pièces", "Premiers pas", "1 / 3", "Récolter",
        "GUILDE", "★ Alex", "20/20 +4", "Maëlle", "1/20", "Gauvain", "Hors ligne", "Bertille", "À terre"), hud());
    // 30 XP gained: the popup shows the gain, its label cut to the popup's width.
    send(PROGRESS.formatted(150, "minecraft:overworld"));
    // 120 → 150 XP is +30. The popup comes after the six banner, profile and quest lines.
    assertEquals(List.of("XP personnage · Niv.…", "+30 XP"), hud().subList(6, 8));
  }

  /** The party's health bar: value over max, within 0..1; a broken value or max draws an empty bar. */
  @Test
  void healthRatio() {
    // 5 / 20 = 0.25. 24 / 20 is capped at 1. A negative value, a zero max and NaN all give 0,
    // never a division result.
    assertEquals(List.of(0.25F, 1F, 0F, 0F, 0F), List.of(PartyHud.ratio(5, 20), PartyHud.ratio(24, 20), PartyHud.ratio(-1, 20),
        PartyHud.ratio(5, 0), PartyHud.ratio(Float.NaN, 20)));
  }

  /** Data of another connection, of another world, hidden by the server, or under an open page or a hidden HUD is not drawn. */
  @Test
  void drawsOnlyLiveDataInPlay() {
    ClientPacketListener other = new ClientPacketListener();
    // Sent on a listener that is not the client's connection, so it is ignored.
    ValvatraClient.payload(other, new CivicPayload(PROGRESS.formatted(120, "minecraft:overworld")));
    ValvatraClient.payload(other, new CivicPayload(PARTY.formatted(false)));
    assertEquals(List.of("HH:MM"), hud());

    // The kingdom totem world is not drawn, and the party is hidden by the server.
    send(PROGRESS.formatted(120, "valvatra:kingdom_totem"));
    send(PARTY.formatted(true));
    assertEquals(List.of("HH:MM"), hud());

    send(PROGRESS.formatted(120, "minecraft:overworld"));
    send(PARTY.formatted(false));
    assertEquals(15, hud().size());
    mc.gui.hud.hidden = true;
    assertEquals(List.of(), hud());
    mc.gui.hud.hidden = false;
    mc.gui.setScreen(new WikiScreen(null));
    assertEquals(List.of(), hud());
    mc.gui.setScreen(null);
    // After a reconnection, the last server's data is gone.
    mc.player = new LocalPlayer(mc.level, mc.player.getGameProfile(), new ClientPacketListener());
    // The new connection offers the command, yet the data sent before it is still not drawn.
    mc.getConnection().addCommand("valvatra");
    assertEquals(List.of("HH:MM"), hud());
  }

  /** While the player-list key is held, the host's hook draws the mod's list (tab-list order, then name) instead of the vanilla one. */
  @Test
  void playerListReplacesVanillaWhileHeld() {
    for (String name : List.of("Bertille", "aldric", "Zoé"))
      mc.getConnection().getListedOnlinePlayers().add(new PlayerInfo(new GameProfile(UUID.randomUUID(), name), name.equals("Zoé") ? 5 : 0));
    GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(mc.gui.width, mc.gui.height);
    assertFalse(PlayerListOverlay.renderIfHeld(graphics));
    mc.options.keyPlayerList.setDown(true);
    assertTrue(PlayerListOverlay.renderIfHeld(graphics));
    // The higher order comes first, then names ignoring case: "aldric" before "Bertille".
    assertEquals(List.of("Joueurs connectés · 3", "Zoé", "aldric", "Bertille", "Relâche Key 258 pour revenir au jeu"), graphics.drawnText());
    mc.gui.setScreen(new WikiScreen(null));
    // With a page open, the hook draws nothing even while the key is held.
    assertFalse(PlayerListOverlay.renderIfHeld(graphics));
    mc.options.keyPlayerList.setDown(false);
  }
}
