package fr.valvatra.discovery;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

/** Server directory wire: one entry a line, "name TAB host:port" in UTF-8 (IPv6 hosts in brackets). */
public final class DiscoveryWire {
  public record Entry(String name, String address) {}

  /** Returns "host:port" for a valid address; IllegalArgumentException otherwise. */
  public static String address(String value) {
    try {
      // The scheme makes the value parse as an authority. "[::1]:25565" is accepted, keeping its
      // brackets. A missing port reads as -1 and is refused, as are "user@" parts and any trailing
      // path, query or fragment.
      URI uri = new URI("minecraft://" + value);
      if (uri.getHost() == null || uri.getPort() < 1 || uri.getPort() > 65535 || uri.getUserInfo() != null
          || !uri.getPath().isEmpty() || uri.getQuery() != null || uri.getFragment() != null) {
        throw new IllegalArgumentException("Adresse de serveur invalide.");
      }
      // Returns the parsed host and port rather than the input, so surrounding form is normalised.
      return uri.getHost() + ":" + uri.getPort();
    } catch (URISyntaxException error) {
      throw new IllegalArgumentException("Adresse de serveur invalide.", error);
    }
  }

  /** Decodes one directory line; the name follows the launcher's rule (1 to 48 characters, no control). */
  public static Entry decode(String line) {
    // The -1 limit keeps trailing empty fields: "name\t" yields two fields and then fails on the
    // empty address. A second tab yields three fields and is refused.
    String[] fields = line.split("\t", -1);
    if (fields.length != 2) {
      throw new IllegalArgumentException("Entrée d'annuaire invalide.");
    }
    String name = fields[0].strip();
    // Length is counted in UTF-16 units, so some characters count twice.
    if (name.isEmpty() || name.length() > 48 || name.chars().anyMatch(Character::isISOControl)) {
      throw new IllegalArgumentException("Nom de serveur invalide.");
    }
    return new Entry(name, address(fields[1].strip()));
  }

  /** GET, or POST of body when given, over PinnedHttps; returns the UTF-8 reply of at most 128 KiB. */
  public static String request(String url, String pin, byte[] body) throws IOException {
    HttpURLConnection connection = PinnedHttps.open(URI.create(url), pin);
    try {
      if (body != null) {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream output = connection.getOutputStream()) {
          output.write(body);
        }
      }
      if (connection.getResponseCode() != 200) {
        throw new IOException("Annuaire indisponible.");
      }
      try (InputStream input = connection.getInputStream()) {
        // Reading one byte past the limit tells a reply of exactly 131,072 bytes from a longer one
        // without reading the rest.
        byte[] bytes = input.readNBytes(131_073);
        if (bytes.length > 131_072) {
          throw new IOException("Réponse de l'annuaire trop grande.");
        }
        // Malformed UTF-8 is replaced, not rejected.
        return new String(bytes, StandardCharsets.UTF_8);
      }
    } finally {
      // Runs on every path, including a non-200 status or an oversized reply.
      connection.disconnect();
    }
  }
}
