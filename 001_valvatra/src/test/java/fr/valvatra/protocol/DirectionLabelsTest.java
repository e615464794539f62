/*
 * Checks the rows of a direction sign. Each row holds trimmed, normalised text of at most 13
 * characters and an arrow code from 0 to 4, and a sign has exactly four rows. encode and decode
 * turn rows into a string and back, with one error message for every refusal. display places the
 * arrow by code and side, and nonempty needs at least one row with text.
 */
package fr.valvatra.protocol;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.valvatra.protocol.DirectionLabels.Row;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.Test;

class DirectionLabelsTest {
  @Test
  void rowIsTrimmedNormalisedAndChecked() {
    // Spaces are trimmed, and e followed by a combining accent becomes the single é.
    assertEquals("Café", new Row("  Cafe\u0301 ", 1).text());
    assertDoesNotThrow(() -> new Row("Saint-Éloi/Nd", 0));
    // Refused: 15 characters, a ! sign, and a non-Latin script.
    for (String bad : new String[] {"Quatorze signes", "Gare !", "Москва"})
      assertThrows(IllegalArgumentException.class, () -> new Row(bad, 1), bad);
    // Arrow codes outside 0 to 4 are refused.
    assertThrows(IllegalArgumentException.class, () -> new Row("Gare", 5));
    assertThrows(IllegalArgumentException.class, () -> new Row("Gare", -1));
  }

  @Test
  void encodeDecodeRoundTripAndRefusals() {
    List<Row> rows = List.of(new Row("Gare", 1), new Row("Mairie", 2), new Row("", 3), new Row("Port", 4));
    // Four rows, one with empty text, survive the round trip unchanged.
    assertEquals(rows, DirectionLabels.decode(DirectionLabels.encode(rows)));
    // encode needs four rows, so three are refused.
    assertThrows(IllegalArgumentException.class, () -> DirectionLabels.encode(rows.subList(0, 3)));
    String three = base64("[{\"text\":\"a\",\"arrow\":1},{\"text\":\"b\",\"arrow\":1},{\"text\":\"c\",\"arrow\":1}]");
    String badText = base64("[{\"text\":\"Gare !\",\"arrow\":1},{\"text\":\"\",\"arrow\":1},{\"text\":\"\",\"arrow\":1},{\"text\":\"\",\"arrow\":1}]");
    // Three rows, a bad row text, text that is not base64, and 2049 characters all fail with the
    // same message.
    for (String bad : new String[] {three, badText, "%%%", "A".repeat(2049)}) {
      var e = assertThrows(IllegalArgumentException.class, () -> DirectionLabels.decode(bad));
      assertEquals("Texte du panneau invalide : 13 caractères par ligne.", e.getMessage());
    }
  }

  /**
   * URL-safe base64 without padding, used for the hand-built payloads above.
   */
  private static String base64(String json) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  void displayAndNonempty() {
    assertEquals("← Gare", DirectionLabels.display(new Row("Gare", 1), false));
    // With the flag set, code 1 moves its arrow after the text and points it right. Codes 2, 3 and
    // 4 keep their arrow in front either way, and code 0 or empty text shows no arrow.
    assertEquals("Gare →", DirectionLabels.display(new Row("Gare", 1), true));
    assertEquals("← Gare", DirectionLabels.display(new Row("Gare", 2), true));
    assertEquals("↑ Gare", DirectionLabels.display(new Row("Gare", 3), true));
    assertEquals("↓ Gare", DirectionLabels.display(new Row("Gare", 4), false));
    assertEquals("Gare", DirectionLabels.display(new Row("Gare", 0), false));
    assertEquals("", DirectionLabels.display(new Row("", 1), false));
    var e = assertThrows(IllegalArgumentException.class, () -> DirectionLabels.nonempty(DirectionLabels.blank()));
    assertEquals("Écris au moins une destination.", e.getMessage());
    // One row with text among the four is enough.
    assertDoesNotThrow(() -> DirectionLabels.nonempty(List.of(new Row("", 2), new Row("", 2), new Row("Port", 2), new Row("", 2))));
  }
}
