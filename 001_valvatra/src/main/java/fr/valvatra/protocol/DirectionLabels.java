/*
 * Models a four-line direction sign, each line a short text plus an arrow code. It converts the
 * lines to and from unpadded URL-safe Base64 of a JSON array and renders each line with its arrow
 * for the front or back face. Row's constructor is the single validation point, so rows built
 * directly and rows decoded from text pass the same checks.
 */
package fr.valvatra.protocol;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class DirectionLabels {
  /**
   * The arrow codes are those used by display: 0 none, 1 left, 2 right, 3 up, 4 down. Text is
   * trimmed and NFC-normalised before the 13-character limit is checked. Only Latin letters,
   * digits, spaces and . ' / - are allowed.
   */
  public record Row(String text, int arrow) {
    public Row {
      if (text == null) throw new IllegalArgumentException("Texte manquant.");
      text = Normalizer.normalize(text.trim(), Normalizer.Form.NFC);
      if (text.length() > 13
          || !text.matches("[\\p{IsLatin}0-9 .'/\\-]*")
          || arrow < 0
          || arrow > 4)
        throw new IllegalArgumentException(
            "13 caractères maximum : lettres, chiffres et ponctuation simple.");
    }
  }

  /**
   * Four empty lines, each with the right arrow.
   */
  public static List<Row> blank() {
    return List.of(new Row("", 2), new Row("", 2), new Row("", 2), new Row("", 2));
  }

  /**
   * Requires exactly four rows. Their text is already validated by Row.
   */
  public static String encode(List<Row> rows) {
    if (rows.size() != 4) throw new IllegalArgumentException("Quatre lignes requises.");
    JsonArray array = new JsonArray();
    for (Row row : rows) {
      JsonObject object = new JsonObject();
      object.addProperty("text", row.text);
      object.addProperty("arrow", row.arrow);
      array.add(object);
    }
    return Base64.getUrlEncoder()
        .withoutPadding()
        .encodeToString(array.toString().getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Input longer than 2048 characters is rejected before decoding. Any Base64, JSON, missing-field
   * or Row error is replaced by one user-facing IllegalArgumentException.
   */
  public static List<Row> decode(String encoded) {
    try {
      if (encoded.length() > 2048) throw new IllegalArgumentException();
      JsonArray array =
          JsonParser.parseString(
                  new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8))
              .getAsJsonArray();
      if (array.size() != 4) throw new IllegalArgumentException();
      ArrayList<Row> rows = new ArrayList<>();
      for (JsonElement element : array) {
        JsonObject object = element.getAsJsonObject();
        rows.add(
            new Row(
                object.get("text").getAsString(),
                object.get("arrow").getAsInt()));
      }
      return List.copyOf(rows);
    } catch (RuntimeException ignored) {
      throw new IllegalArgumentException(
          "Texte du panneau invalide : 13 caractères par ligne.");
    }
  }

  /**
   * An empty line renders as "" whatever its arrow. On the back face, left and right swap (1
   * becomes 2 and 2 becomes 1), while up and down stay as they are.
   */
  public static String display(Row row, boolean back) {
    if (row.text.isEmpty()) return "";
    int arrow = row.arrow;
    if (back && arrow > 0 && arrow < 3) arrow = 3 - arrow; // mirror left/right only
    return switch (arrow) {
      case 1 -> "← " + row.text;
      case 2 -> row.text + " →";
      case 3 -> "↑ " + row.text;
      case 4 -> "↓ " + row.text;
      default -> row.text;
    };
  }

  /**
   * Throws only when all rows have empty text.
   */
  public static void nonempty(List<Row> rows) {
    if (rows.stream().allMatch(row -> row.text.isEmpty()))
      throw new IllegalArgumentException("Écris au moins une destination.");
  }
}
