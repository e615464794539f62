/*
 * Checks how ValvatraClient.chat rewrites an incoming chat component. Given an author profile, it
 * puts a head object before the original message. Without a profile, a message matching the
 * Discord link-code text gets a copy-to-clipboard button appended. The non-matching message tried
 * here comes back as the very same instance.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Chat messages as they are shown, through the start. */
class ChatTest {
  private static final String LINK = "Ton code privé Discord : ABCDEFGHIJKLMN23 — valable 5 minutes, une seule utilisation. "
      + "Dans le Discord ValvaTra, utilise /lier code:%s. Ne partage pas ce code.";
  @TempDir Path game;

  @Test
  void playerMessagesGetTheAuthorsHead() {
    HostExample.client(game);
    Component message = Component.literal("Bonjour");
    Component shown = ValvatraClient.chat(message, new GameProfile(UUID.randomUUID(), "Brune"));
    // The head adds only a single leading space to the plain text.
    assertEquals(" Bonjour", shown.getString());
    Component head = shown.getSiblings().getFirst();
    Style style = Style.EMPTY.withColor(0xFFFFFF).withoutShadow();
    assertEquals(style, head.getStyle());
    // An inline object, not plain text.
    assertNotEquals(Component.empty().setStyle(style), head);
    // The original component is kept by reference as the last sibling, not copied.
    assertSame(message, shown.getSiblings().getLast());
  }

  @Test
  void discordLinkCodeGetsACopyAction() {
    HostExample.client(game);
    Component code = Component.literal(LINK.formatted("ABCDEFGHIJKLMN23"));
    Component shown = ValvatraClient.chat(code, null);
    assertEquals(code.getString() + " [Copier le code]", shown.getString());
    assertEquals(new ClickEvent.CopyToClipboard("ABCDEFGHIJKLMN23"), shown.toFlatList().getLast().getStyle().getClickEvent());
    // chat must leave the input component unchanged.
    assertEquals(LINK.formatted("ABCDEFGHIJKLMN23"), code.getString());
    Component other = Component.literal(LINK.formatted("ABCDEFGHIJKLMN24"));
    // A message differing only in the code's last character is not rewritten.
    assertSame(other, ValvatraClient.chat(other, null));
    // With an author profile the head is added but no copy button.
    assertEquals(" " + code.getString(), ValvatraClient.chat(code, new GameProfile(UUID.randomUUID(), "Brune")).getString());
  }
}
