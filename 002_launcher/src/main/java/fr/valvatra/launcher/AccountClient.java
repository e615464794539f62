package fr.valvatra.launcher;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Client of the account service named in services.properties for the selected server: binary
 * POST bodies of writeUTF fields, the same protocol as the game's ReconnectAccounts.
 */
final class AccountClient {
  /** A login grant, bound to the server address it was made for. */
  record Session(String address, String name, String ticket, String secret, long expires) {
    /**
     * A grant is valid only for the exact address it was made for, and only while expires is later
     * than now in milliseconds.
     */
    boolean valid(String server) { return address.equals(server) && expires > System.currentTimeMillis(); }
  }

  record Profile(String rank, String profession, String guild, String town, long coins) {}

  record Skin(BufferedImage texture, boolean slim) {}

  private interface Fields { void write(DataOutputStream out) throws IOException; }

  /** Throws IllegalArgumentException when the address is unusable or has no account service. */
  static URI endpoint(String server, boolean create) { return uri(server, create ? "v1/register" : "v1/login"); }

  private static URI uri(String server, String path) {
    // Called to check the address; its result is not used.
    ServerStatus.address(server);
    PublicServices.Service service = PublicServices.service(server);
    if (service == null) throw new IllegalArgumentException("Aucun service de comptes n'est configuré pour ce serveur.");
    // resolve() replaces the base's last path segment unless the base ends with "/".
    return service.base().resolve(path);
  }

  /** The password array is zeroed on return. */
  static Session connect(String server, String name, char[] password, String code, boolean create) throws Exception {
    // The finally wipes the password even when the request or the reply fails.
    try {
      // Field order (name, password, code) must match what the service reads.
      DataInputStream reply = post(server, endpoint(server, create), out -> { out.writeUTF(name); out.writeUTF(new String(password)); out.writeUTF(code); });
      // Reply order: the name as the service spells it, which can differ in case from the input,
      // then ticket, secret and expiry.
      return new Session(server, reply.readUTF(), reply.readUTF(), reply.readUTF(), reply.readLong());
    } finally { Arrays.fill(password, '\0'); }
  }

  static Profile profile(Session session) throws Exception {
    DataInputStream reply = post(session.address(), uri(session.address(), "v1/profile"), out -> grant(out, session));
    // Reply order: rank, profession, guild, town, coins.
    return new Profile(reply.readUTF(), reply.readUTF(), reply.readUTF(), reply.readUTF(), reply.readLong());
  }

  /** A null png reads the account's skin; otherwise the png is uploaded. Null when the account has none. */
  static Skin skin(Session session, byte[] png, boolean slim) throws Exception {
    DataInputStream reply = post(session.address(), uri(session.address(), "v1/skin"), out -> {
      grant(out, session);
      // A read sends only the grant; an upload adds the slim flag and the length-prefixed PNG.
      if (png != null) { out.writeBoolean(slim); out.writeInt(png.length); out.write(png); }
    });
    // The reply always carries the model flag and a length-prefixed image; a length of zero means
    // no skin.
    boolean model = reply.readBoolean(); byte[] bytes = reply.readNBytes(reply.readInt());
    return bytes.length == 0 ? null : new Skin(ImageIO.read(new ByteArrayInputStream(bytes)), model);
  }

  private static void grant(DataOutputStream out, Session session) throws IOException {
    // Every authenticated call starts with ticket, secret, name, in this order.
    out.writeUTF(session.ticket()); out.writeUTF(session.secret()); out.writeUTF(session.name());
  }

  /** 401 and 403 mean refused credentials (IllegalArgumentException); the service's message is kept. */
  private static DataInputStream post(String server, URI uri, Fields fields) throws IOException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // The body is built before any connection opens, so a field that fails to write opens none.
    fields.write(new DataOutputStream(body));
    HttpURLConnection connection = PublicServices.open(server, uri);
    try {
      connection.setRequestMethod("POST"); connection.setRequestProperty("Content-Type", "application/octet-stream"); connection.setDoOutput(true);
      try (OutputStream out = connection.getOutputStream()) { body.writeTo(out); }
      int status = connection.getResponseCode(); byte[] bytes;
      // A non-200 reply body is in the error stream, which may be null.
      try (InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream()) {
        if (in == null) throw new IOException("Serveur de comptes indisponible. Réessaie dans un instant.");
        bytes = in.readAllBytes();
      }
      DataInputStream reply = new DataInputStream(new ByteArrayInputStream(bytes));
      if (status == 200) return reply;
      // An error body starts with the service's message, written with writeUTF.
      String message = reply.readUTF();
      // Callers treat IllegalArgumentException as refused credentials and IOException as the
      // service being unavailable.
      if (status == 401 || status == 403) throw new IllegalArgumentException(message);
      throw new IOException(message);
    } finally { connection.disconnect(); }
  }
}
