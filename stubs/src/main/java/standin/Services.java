// Stand-in for the product's services: one small HTTPS program on 127.0.0.1 (for now the account service), state kept in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Settings (key=value arguments or properties files): port (default 8443, 0 = any free port);
 * session-seconds (default 3600); account.NAME=PASSWORD, accounts that exist at start;
 * activation.NAME=CODE, reserved names that are activated with their code; profile.NAME=
 * grade;métier;guilde;ville;solde, and profile= the same for every other account; root and
 * server-address: when both are given, the certificate and origin are written to
 * ROOT/runtime/launcher/services.properties for that game address.
 */
public final class Services implements AutoCloseable {
  /** Names the self-signed certificate is valid for. */
  static final String NAMES = "dns:localhost,ip:127.0.0.1";
  private static final SecureRandom RANDOM = new SecureRandom();

  private static final class Account {
    final String name, password; final String[] profile; byte[] skin = new byte[0]; boolean slim;
    Account(String name, String password, String[] profile) { this.name = name; this.password = password; this.profile = profile; }
  }

  private record Grant(Account account, String secret, long expires) {}

  private static final class Refusal extends Exception {
    final int status;
    Refusal(int status, String message) { super(message); this.status = status; }
  }

  private final Properties settings;
  private final HttpsServer server;
  private final String sha256;
  // Handlers run one at a time on the server's dispatcher thread, so the maps need no locking.
  private final Map<String, Account> accounts = new HashMap<>();
  // Reserved names by lower case, in their reserved spelling.
  private final Map<String, String> activations = new HashMap<>();
  private final Map<String, Grant> grants = new HashMap<>();

  private Services(Properties settings) throws Exception {
    this.settings = settings;
    for (String key : settings.stringPropertyNames()) {
      if (key.startsWith("account.")) create(key.substring(8), settings.getProperty(key));
      if (key.startsWith("activation.")) activations.put(key.substring(11).toLowerCase(Locale.ROOT), key.substring(11));
    }
    char[] password = random().toCharArray();
    KeyStore keys = keyStore(password);
    sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(keys.getCertificate("services").getEncoded()));
    KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()); factory.init(keys, password);
    SSLContext tls = SSLContext.getInstance("TLS"); tls.init(factory.getKeyManagers(), null, null);
    server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(settings.getProperty("port", "8443"))), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/", this::handle);
    server.start();
    if (settings.containsKey("root") && settings.containsKey("server-address")) publish(Path.of(settings.getProperty("root")), settings.getProperty("server-address"));
  }

  public static Services start(String... settings) throws Exception { return new Services(settings(settings)); }

  public static void main(String[] arguments) throws Exception {
    Services services = start(arguments);
    System.out.println("Services de remplacement : " + services.origin() + " · certificat SHA-256 " + services.sha256);
  }

  /** Each argument is key=value, or the path of a UTF-8 properties file. */
  static Properties settings(String... arguments) throws IOException {
    Properties settings = new Properties();
    for (String argument : arguments) {
      int split = argument.indexOf('=');
      if (split > 0) settings.setProperty(argument.substring(0, split), argument.substring(split + 1));
      else try (Reader in = Files.newBufferedReader(Path.of(argument))) { settings.load(in); }
    }
    return settings;
  }

  public int port() { return server.getAddress().getPort(); }

  public String origin() { return "https://127.0.0.1:" + port() + "/"; }

  /** Writes ROOT/runtime/launcher/services.properties so that the launcher reaches this service, pinned, for that game address. */
  public void publish(Path root, String serverAddress) throws IOException {
    Properties file = new Properties();
    file.setProperty("server-address", serverAddress); file.setProperty("service-url", origin()); file.setProperty("certificate-sha256", sha256);
    Files.createDirectories(root.resolve("runtime/launcher"));
    try (OutputStream out = Files.newOutputStream(root.resolve("runtime/launcher/services.properties"))) { file.store(out, "Services de remplacement"); }
  }

  @Override public void close() { server.stop(0); }

  private void handle(HttpExchange exchange) throws IOException {
    try (exchange) {
      String path = exchange.getRequestURI().getPath();
      switch (path) {
        case "/v1/login", "/v1/register", "/v1/reconnect", "/v1/profile", "/v1/skin" -> account(exchange, path);
        default -> send(exchange, 404, new byte[0]);
      }
    }
  }

  private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    if (body.length > 0) exchange.getResponseBody().write(body);
  }

  /** Account requests: a POST body of writeUTF fields; the reply is 200 with the fields, or a status with one UTF message. */
  private void account(HttpExchange exchange, String path) throws IOException {
    ByteArrayOutputStream reply = new ByteArrayOutputStream(); DataOutputStream out = new DataOutputStream(reply); int status = 200;
    try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(exchange.getRequestBody().readNBytes(1 << 17)))) {
      if (!exchange.getRequestMethod().equals("POST")) throw new Refusal(405, "POST attendu.");
      switch (path) {
        case "/v1/login" -> {
          Account account = accounts.get(in.readUTF().toLowerCase(Locale.ROOT)); String password = in.readUTF(); in.readUTF();
          if (account == null || !account.password.equals(password)) throw new Refusal(401, "Pseudo ou mot de passe incorrect.");
          grant(account, out);
        }
        case "/v1/register" -> grant(register(in.readUTF(), in.readUTF(), in.readUTF()), out);
        case "/v1/reconnect" -> { String ticket = in.readUTF(); Account account = check(ticket, in.readUTF(), in.readUTF()); grants.remove(ticket); grant(account, out); }
        case "/v1/profile" -> {
          String[] profile = check(in.readUTF(), in.readUTF(), in.readUTF()).profile;
          for (int i = 0; i < 4; i++) out.writeUTF(profile[i]);
          out.writeLong(Long.parseLong(profile[4].trim()));
        }
        case "/v1/skin" -> {
          Account account = check(in.readUTF(), in.readUTF(), in.readUTF());
          // A body that goes on after the grant uploads a skin: slim flag, length, PNG.
          if (in.available() > 0) {
            boolean slim = in.readBoolean(); byte[] png = in.readNBytes(in.readInt());
            var image = png.length > 65_536 ? null : ImageIO.read(new ByteArrayInputStream(png));
            if (image == null || image.getWidth() != 64 || image.getHeight() != 64) throw new Refusal(400, "Skin : image PNG de 64 × 64 pixels attendue.");
            account.skin = png; account.slim = slim;
          }
          out.writeBoolean(account.slim); out.writeInt(account.skin.length); out.write(account.skin);
        }
      }
    } catch (Refusal refusal) {
      reply.reset(); out.writeUTF(refusal.getMessage()); status = refusal.status;
    } catch (IOException | RuntimeException malformed) {
      reply.reset(); out.writeUTF("Requête invalide."); status = 400;
    }
    send(exchange, status, reply.toByteArray());
  }

  private Account register(String name, String password, String code) throws Refusal {
    if (!name.matches("[A-Za-z0-9_]{3,16}")) throw new Refusal(400, "Pseudo : 3 à 16 lettres, chiffres ou _.");
    if (password.length() < 6 || password.length() > 128) throw new Refusal(400, "Mot de passe : 6 à 128 caractères.");
    String key = name.toLowerCase(Locale.ROOT);
    if (accounts.containsKey(key)) throw new Refusal(403, "Ce pseudo est déjà utilisé.");
    // A reserved name is activated with its own code, keeping the reserved spelling.
    String reserved = activations.get(key);
    if (reserved != null && !settings.getProperty("activation." + reserved).equals(code)) throw new Refusal(403, "Code d'activation invalide pour ce pseudo réservé.");
    return create(reserved == null ? name : reserved, password);
  }

  private Account create(String name, String password) {
    String profile = settings.getProperty("profile." + name, settings.getProperty("profile", "Voyageur;Aucun;Aucune;Aucune;0"));
    Account account = new Account(name, password, profile.split(";", 5));
    accounts.put(name.toLowerCase(Locale.ROOT), account);
    return account;
  }

  private Account check(String ticket, String secret, String name) throws Refusal {
    Grant grant = grants.get(ticket);
    if (grant == null || !grant.secret.equals(secret) || !grant.account.name.equalsIgnoreCase(name) || grant.expires <= System.currentTimeMillis())
      throw new Refusal(401, "Session expirée. Reconnecte-toi.");
    return grant.account;
  }

  /** Canonical name, ticket and secret (32 random bytes, base64url without padding), expiry in epoch milliseconds. */
  private void grant(Account account, DataOutputStream out) throws IOException {
    String ticket = random(), secret = random(); long expires = System.currentTimeMillis() + 1000L * Long.parseLong(settings.getProperty("session-seconds", "3600"));
    grants.put(ticket, new Grant(account, secret, expires));
    out.writeUTF(account.name); out.writeUTF(ticket); out.writeUTF(secret); out.writeLong(expires);
  }

  private static String random() {
    byte[] bytes = new byte[32]; RANDOM.nextBytes(bytes);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
  }

  /** A fresh EC key and self-signed certificate for NAMES, made by the JDK's keytool. */
  private static KeyStore keyStore(char[] password) throws Exception {
    Path folder = Files.createTempDirectory("standin-services"), store = folder.resolve("services.p12");
    try {
      Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "services",
          "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=localhost", "-ext", "SAN=" + NAMES, "-validity", "30",
          "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", new String(password)).redirectErrorStream(true).start();
      String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      if (keytool.waitFor() != 0) throw new IOException("keytool : " + output);
      KeyStore keys = KeyStore.getInstance("PKCS12");
      try (InputStream in = Files.newInputStream(store)) { keys.load(in, password); }
      return keys;
    } finally { Files.deleteIfExists(store); Files.delete(folder); }
  }
}
