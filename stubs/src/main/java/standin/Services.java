// Stand-in for the product's services: one small HTTPS program on 127.0.0.1 (accounts, updates, server directory, ranking, films, kingdom map), state kept in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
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
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Settings (key=value arguments or properties files): port (default 8443, 0 = any free port);
 * session-seconds (default 3600); account.NAME=PASSWORD, accounts that exist at start;
 * activation.NAME=CODE, reserved names that are activated with their code; profile.NAME=
 * grade;métier;guilde;ville;solde, and profile= the same for every other account; root and
 * server-address: when both are given, the certificate and origin are written to
 * ROOT/runtime/launcher/services.properties for that game address; directory.NAME=HOST:PORT,
 * the entries of the server directory (v1/servers); trust-store=FILE, where the certificate is
 * written as a PKCS12 store without password, for -Djavax.net.ssl.trustStore=FILE;
 * updates=FOLDER, the update manifest and files served from that folder's FILE.jar files;
 * ranking.NAME=CRYSTALS, the players of the ranking (classement.tsv); media=FOLDER, whose files
 * are sent as media/NAME (the launcher's films); the kingdom map (api/carte): map.ID=WORLD;NAME[;RRGGBB],
 * a map whose tiles are land of that colour (none without it), map-player.NAME=WORLD;X;Z (id: the
 * name-based UUID of NAME) and
 * map-area.NAME=KIND;WORLD;MINX;MINZ;MAXX;MAXZ, its players and areas, map-tiles=TILEX;TILEZ;LODFACTOR;LODCOUNT
 * (default 32;32;2;2).
 */
public final class Services implements AutoCloseable {
  /** Names the self-signed certificate is valid for. */
  static final String NAMES = "dns:localhost,ip:127.0.0.1,dns:royaume.example,dns:kingdom-map.example";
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
    if (settings.containsKey("trust-store")) {
      KeyStore trust = KeyStore.getInstance("PKCS12"); trust.load(null, null); trust.setCertificateEntry("services", keys.getCertificate("services"));
      try (OutputStream out = Files.newOutputStream(Path.of(settings.getProperty("trust-store")))) { trust.store(out, null); }
    }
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
        case "/v1/servers" -> directory(exchange);
        case String updates when updates.startsWith("/updates/") -> update(exchange, path.substring(9));
        case "/classement.tsv" -> ranking(exchange);
        case String film when film.startsWith("/media/") -> media(exchange, path.substring(7));
        case String map when map.startsWith("/api/carte") -> map(exchange, path);
        default -> send(exchange, 404, new byte[0]);
      }
    }
  }

  /**
   * Update service (setting updates=FOLDER): updates/manifest.properties lists each FILE.jar of the
   * folder as FILE.sha256 and FILE.size; updates/SHA256.jar sends the file with that hash.
   */
  private void update(HttpExchange exchange, String name) throws IOException {
    String folder = settings.getProperty("updates");
    if (folder == null) { send(exchange, 404, new byte[0]); return; }
    StringBuilder manifest = new StringBuilder("format=1\n"); byte[] file = null;
    try (var jars = Files.newDirectoryStream(Path.of(folder), "*.jar")) {
      for (Path jar : jars) {
        byte[] bytes = Files.readAllBytes(jar); String key = jar.getFileName().toString().replaceFirst("\\.jar$", "");
        String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        manifest.append(key).append(".sha256=").append(sha).append('\n').append(key).append(".size=").append(bytes.length).append('\n');
        if (name.equals(sha + ".jar")) file = bytes;
      }
    } catch (java.security.NoSuchAlgorithmException e) { throw new IOException(e); }
    if (name.equals("manifest.properties")) send(exchange, 200, manifest.toString().getBytes(StandardCharsets.UTF_8));
    else send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
  }

  private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    if (body.length > 0) exchange.getResponseBody().write(body);
  }

  /** Server directory: one "name TAB host:port" line per directory.NAME=HOST:PORT setting, by name. */
  private void directory(HttpExchange exchange) throws IOException {
    StringBuilder lines = new StringBuilder();
    for (String key : new TreeSet<>(settings.stringPropertyNames())) if (key.startsWith("directory.")) lines.append(key.substring(10)).append('\t').append(settings.getProperty(key)).append('\n');
    send(exchange, 200, lines.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** Ranking: players with at least one crystal, most first, equal totals sharing a rank, at most 100, dated now. */
  private void ranking(HttpExchange exchange) throws IOException {
    var players = settings.stringPropertyNames().stream().filter(key -> key.startsWith("ranking."))
        .map(key -> Map.entry(key.substring(8), Long.parseLong(settings.getProperty(key).trim()))).filter(player -> player.getValue() > 0)
        .sorted(Map.Entry.<String, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey())).limit(100).toList();
    StringBuilder tsv = new StringBuilder("VALVATRA-RANKING-1\t" + System.currentTimeMillis() + "\n");
    for (int i = 0, rank = 1; i < players.size(); i++) {
      if (i > 0 && players.get(i).getValue() < players.get(i - 1).getValue()) rank = i + 1;
      tsv.append(rank).append('\t').append(players.get(i).getKey()).append('\t').append(players.get(i).getValue()).append('\n');
    }
    send(exchange, 200, tsv.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** Films: the file NAME of the media folder, or 404. */
  private void media(HttpExchange exchange, String name) throws IOException {
    Path folder = Path.of(settings.getProperty("media", "")), file = folder.resolve(name);
    boolean found = settings.containsKey("media") && folder.equals(file.getParent()) && Files.isRegularFile(file);
    send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
  }

  /** Kingdom map: the snapshot of maps, players and areas, each map's tile grid, and its tiles as PNG (colour over height 0). */
  private void map(HttpExchange exchange, String path) throws IOException {
    JsonObject json = new JsonObject();
    String[] grid = settings.getProperty("map-tiles", "32;32;2;2").split(";");
    Matcher view = Pattern.compile("/api/carte/view/maps/([\\w-]+)/(settings\\.json|tiles/\\d/x-?[\\d/]+z-?[\\d/]+\\.png)").matcher(path);
    String[] map = view.matches() ? settings.getProperty("map." + view.group(1), "").split(";") : new String[0];
    if (path.equals("/api/carte")) {
      JsonArray maps = new JsonArray(), players = new JsonArray(), areas = new JsonArray();
      for (String key : new TreeSet<>(settings.stringPropertyNames())) {
        String[] value = settings.getProperty(key).split(";"); JsonObject entry = new JsonObject();
        if (key.startsWith("map.")) { entry.addProperty("id", key.substring(4)); entry.addProperty("world", value[0]); entry.addProperty("name", value[1]); maps.add(entry); }
        if (key.startsWith("map-player.")) {
          String name = key.substring(11); entry.addProperty("id", UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString()); entry.addProperty("name", name);
          entry.addProperty("world", value[0]); entry.addProperty("x", Double.parseDouble(value[1])); entry.addProperty("z", Double.parseDouble(value[2])); players.add(entry);
        }
        if (key.startsWith("map-area.")) {
          entry.addProperty("name", key.substring(9)); entry.addProperty("kind", value[0]); entry.addProperty("world", value[1]);
          String[] bounds = {"minX", "minZ", "maxX", "maxZ"};
          for (int i = 0; i < 4; i++) entry.addProperty(bounds[i], Integer.parseInt(value[i + 2])); areas.add(entry);
        }
      }
      json.add("maps", maps); json.add("players", players); json.add("areas", areas);
    } else if (map.length > 1 && path.endsWith("settings.json")) {
      JsonObject lowres = new JsonObject(); JsonArray size = new JsonArray(); size.add(Integer.parseInt(grid[0])); size.add(Integer.parseInt(grid[1]));
      lowres.add("tileSize", size); lowres.addProperty("lodFactor", Integer.parseInt(grid[2])); lowres.addProperty("lodCount", Integer.parseInt(grid[3]));
      json.add("lowres", lowres);
    } else if (map.length > 2) {
      int w = Integer.parseInt(grid[0]) + 1, h = Integer.parseInt(grid[1]) + 1;
      BufferedImage tile = new BufferedImage(w, h * 2, BufferedImage.TYPE_INT_ARGB);
      for (int y = 0; y < h * 2; y++) for (int x = 0; x < w; x++) tile.setRGB(x, y, y < h ? 0xFF000000 | Integer.parseInt(map[2], 16) : 0xFF000000);
      ByteArrayOutputStream png = new ByteArrayOutputStream(); ImageIO.write(tile, "png", png);
      send(exchange, 200, png.toByteArray()); return;
    } else { send(exchange, 404, new byte[0]); return; }
    send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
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
