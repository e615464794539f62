/*
 * Builds and starts the game process from the prepared client runtime, then lets callers wait
 * until it has loaded. The four-argument start checks the player name and optional session,
 * prepares runtime, server defaults, resources and the graphics and voice runtimes, assembles the
 * classpath and JVM options, and starts Java with output sent to the launch log. gameJava picks
 * the Java executable by platform. awaitReady polls that same log for a loading marker and watches
 * the process, so it is meant to be called after start.
 */
package fr.valvatra.launcher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/** Starts the pre-extracted Minecraft client runtime. */
public final class DirectClient {
  /** Waits until the launch log reports the GUI atlas; fails if the client exits or takes too long. */
  public static void awaitReady(Path root, Process process) throws Exception {
    Path log = root.resolve("runtime/client/logs/valvatra-launch.log");
    // The 90-second deadline uses nanoTime, so changes to the wall clock do not shorten or stretch
    // the wait.
    long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(90);
    while (System.nanoTime() < deadline) {
      // Liveness is checked before the log, so a client that crashes is reported at once instead
      // of after the full timeout.
      if (!process.isAlive()) {
        throw new IllegalStateException(
            "Le client s'est arrêté pendant le lancement. Consulte runtime/client/logs/valvatra-launch.log.");
      }
      // The whole log is read again on each 250 ms poll. The first time the GUI atlas line
      // appears, the game counts as loaded.
      if (Files.isRegularFile(log) && Files.readString(log).contains("minecraft:textures/atlas/gui.png-atlas")) {
        return;
      }
      Thread.sleep(250);
    }
    throw new IllegalStateException(
        "Le jeu met plus de temps que prévu à charger. Le launcher reste ouvert ; consulte runtime/client/logs/valvatra-launch.log.");
  }

  /** Returns the Java executable used to run the game. */
  public static Path gameJava(Path root) throws Exception {
    // In store mode the launcher's own JVM must also run the game. It needs javaw.exe under
    // java.home and a feature version of at least 25.
    if (Boolean.getBoolean("valvatra.store")) {
      Path entry = Path.of(System.getProperty("java.home"), "bin", "javaw.exe");
      if (!Files.isRegularFile(entry) || Runtime.version().feature() < 25) {
        throw new IllegalStateException("Java du paquet Microsoft Store est introuvable.");
      }
      return entry;
    }
    String system = System.getProperty("os.name", "");
    // On macOS and Linux the running JVM is reused, so the launcher itself must already be on Java
    // 25 or later.
    if (system.startsWith("Mac") || system.startsWith("Linux")) {
      Path entry = Path.of(System.getProperty("java.home"), "bin", "java");
      if (!Files.isExecutable(entry) || Runtime.version().feature() < 25) {
        throw new IllegalStateException("Java 25 ou supérieur est requis pour le launcher et le jeu.");
      }
      return entry;
    }
    // Any other system first tries the runtime bundled with the client, then falls back to the
    // JDKs under tools/jdk.
    Path current = root.resolve("runtime/client/java/bin/javaw.exe");
    if (Files.isRegularFile(current)) {
      return current;
    }
    Path jdks = root.resolve("tools/jdk");
    if (Files.isDirectory(jdks)) {
      try (Stream<Path> entries = Files.list(jdks)) {
        // Folders are sorted by path, so the choice is repeatable. With folders a and b that both
        // hold bin/javaw.exe, a's executable is used.
        Optional<Path> javaw = entries.sorted().map(path -> path.resolve("bin/javaw.exe")).filter(Files::isRegularFile).findFirst();
        if (javaw.isPresent()) {
          return javaw.get();
        }
      }
    }
    throw new IllegalStateException("Java du jeu est introuvable. Le dossier tools/jdk doit rester avec le projet ValvaTra.");
  }

  public static Process start(Path root, String name, boolean startMultiplayer) throws Exception {
    return start(root, name, startMultiplayer ? "127.0.0.1:25565" : null);
  }

  public static Process start(Path root, String name, String server) throws Exception {
    // Server launches need a session, and only the package-private overload accepts one. This
    // public path therefore rejects any non-null server.
    if (server != null) {
      throw new IllegalArgumentException("Connecte-toi dans le launcher ValvaTra.");
    }
    return start(root, name, null, null);
  }

  /** Starts Minecraft with one server-bound session; the secret is passed through the environment, not argv. */
  static Process start(Path root, String name, String server, AccountClient.Session session) throws Exception {
    // A server launch needs a session that is valid for that exact server and was issued to the
    // same player name.
    if (server != null && (session == null || !session.valid(server) || !session.name().equals(name))) {
      throw new IllegalArgumentException("Session expirée. Reconnecte-toi dans le launcher.");
    }
    if (server != null) {
      ServerStatus.address(server);
    }
    // Names must be 3 to 16 ASCII letters, digits or underscores: "Steve_01" passes, while "ab"
    // and "é123" are rejected.
    if (!name.matches("[A-Za-z0-9_]{3,16}")) {
      throw new IllegalArgumentException("Pseudo : 3 à 16 lettres, chiffres ou _.");
    }
    ClientRuntime.RuntimeFiles runtime = ClientRuntime.prepare(root);
    // Preparing the runtime can take a while, so session validity is checked again before the
    // secret is handed to the game.
    if (server != null && !session.valid(server)) {
      throw new IllegalArgumentException("Session expirée pendant la préparation. Reconnecte-toi.");
    }
    Path game = root.resolve("runtime/client");
    Files.createDirectories(game.resolve("logs"));
    ClientServerDefaults.prepare(game);
    ClientResources.prepare(root, game);
    // The classpath starts as patch jar, vanilla jar, then runtime libraries. The two leading jars
    // are removed further down.
    ArrayList<String> classpath = new ArrayList<>();
    classpath.add(root.resolve("build/valvatra-client-patch.jar").toString());
    classpath.add(runtime.vanilla().toString());
    runtime.libraries().forEach(path -> classpath.add(path.toString()));
    String main = "net.minecraft.client.main.Main";
    ArrayList<String> vmOptions = new ArrayList<>();
    // The graphics launch is only built when shaders are enabled or were prepared before, so
    // VoiceRuntime may receive null. Its returned launch is used from here on.
    GraphicsRuntime.Launch graphics =
        GraphicsRuntime.shouldLoad(root) ? GraphicsRuntime.prepare(root, game) : null;
    GraphicsRuntime.Launch graphicsLaunch = graphics;
    graphics = VoiceRuntime.prepare(root, game, graphicsLaunch);
    // The merged game jar replaces the patch and vanilla jars at the front of the classpath.
    classpath.removeFirst();
    classpath.removeFirst();
    // The final order is merged game jar, extra graphics and voice libraries, then the runtime
    // libraries.
    ArrayList<String> ordered = new ArrayList<>();
    ordered.add(graphics.gameJar().toString());
    graphics.libraries().forEach(path -> ordered.add(path.toString()));
    ordered.addAll(classpath);
    classpath.clear();
    classpath.addAll(ordered);
    // The Fabric Knot entry point replaces the vanilla main class so the mods folder below is
    // loaded.
    main = "net.fabricmc.loader.impl.launch.knot.KnotClient";
    // Without a graphics launch, the mods folder is the parent of the voice mods path. With one,
    // the graphics mods folder is used and the voice mods are added through fabric.addMods.
    vmOptions.add("-Dfabric.modsFolder=" + (graphicsLaunch == null
        ? graphics.mods().getParent() : graphicsLaunch.mods()));
    if (graphicsLaunch != null) {
      vmOptions.add("-Dfabric.addMods=" + graphics.mods());
    }
    // A name-based UUID over "OfflinePlayer:" plus the name, so the same name always gets the same
    // UUID on every launch.
    String uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    Path java = gameJava(root);
    // Network options come from a check run against the chosen Java executable, so they must be
    // computed after gameJava.
    vmOptions.addAll(ClientNetworkPreflight.prepare(root, java));
    ArrayList<String> command = new ArrayList<>(List.of(
        java.toString(), "-Xmx3G", "-XX:StackShadowPages=32",
        "--enable-native-access=ALL-UNNAMED", "--add-exports", "java.base/jdk.internal.misc=ALL-UNNAMED"));
    // macOS needs the JVM to start the game on the first thread, where the windowing library must
    // run.
    if (System.getProperty("os.name", "").startsWith("Mac")) {
      command.add("-XstartOnFirstThread");
    }
    command.addAll(vmOptions);
    command.addAll(List.of(
        "-cp", String.join(File.pathSeparator, classpath), main,
        "--username", name, "--version", "ValvaTra-26.3-dev",
        "--gameDir", game.toString(), "--assetsDir", game.resolve("assets").toString(), "--assetIndex", "34",
        "--uuid", uuid, "--accessToken", "0", "--versionType", "ValvaTra local", "--width", "1280", "--height", "800"));
    if (server != null) {
      command.add("--quickPlayMultiplayer");
      command.add(server);
    }
    // Redirecting to the file truncates the previous log on each start, so awaitReady cannot match
    // a marker from an earlier run.
    ProcessBuilder builder = new ProcessBuilder(command).directory(game.toFile()).redirectErrorStream(true)
        .redirectOutput(game.resolve("logs/valvatra-launch.log").toFile());
    // Inherited login variables are removed first, so a serverless launch never passes on values
    // from the launcher's own environment.
    builder.environment().remove("VALVATRA_LOGIN_TICKET");
    builder.environment().remove("VALVATRA_LOGIN_SECRET");
    if (session != null) {
      builder.environment().put("VALVATRA_LOGIN_TICKET", session.ticket());
      builder.environment().put("VALVATRA_LOGIN_SECRET", session.secret());
    }
    return builder.start();
  }

}
