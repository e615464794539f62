/*
 * On Windows, checks whether Java networking can start by running a short child JVM that opens an
 * NIO Selector, before the game is launched. `prepare` opens a log under runtime/client/logs and
 * hands `choose` a probe that calls `run`. `run` starts the child with the arguments from
 * `command`, captures its output in a temporary file and turns it into a `Result` with
 * `parseOutput`. `main` is the code the child runs. The returned list holds the extra JVM options
 * the game needs: it is empty when the default provider works, has the compatibility pair when
 * only that works, and an exception is thrown when neither works.
 */
package fr.valvatra.launcher;

import java.io.IOException;
import java.nio.channels.Selector;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

final class ClientNetworkPreflight {
    /**
     * The only non-empty provider `command` accepts; it is set in the child through `PROPERTY`.
     */
    static final String PROVIDER = "sun.nio.ch.WindowsSelectorProvider";
    static final String PROPERTY = "-Djava.nio.channels.spi.SelectorProvider=" + PROVIDER;
    /**
     * How long the child probe may run before it is killed and counted as a failure.
     */
    static final int TIMEOUT_SECONDS = 8;
    /**
     * Only output lines with this marker count as diagnostic, so other JVM messages merged from
     * stderr are dropped.
     */
    static final String PREFIX = "[VALVATRA_NETWORK_PROBE] ";

    record Result(boolean passed, String diagnostic) {}

    @FunctionalInterface
    interface Probe {
        Result run(String provider) throws Exception;
    }

    private ClientNetworkPreflight() {}

    /**
     * The default provider is probed first, with an empty provider string, and the compatibility
     * provider is probed only if that fails. Example: on Windows, if the normal probe fails and
     * the compatibility probe passes, the result is `[PROPERTY, tcpOption]`. If the os name does
     * not start with "Windows", the result is empty and nothing runs. Exceptions thrown by the
     * probe propagate unchanged.
     */
    static List<String> choose(String os, Probe probe, Consumer<String> log, String tcpOption) throws Exception {
        if (!os.startsWith("Windows")) return List.of();
        var normal = probe.run("");
        log.accept("NORMAL\n" + normal.diagnostic());
        if (normal.passed()) return List.of();

        var compatibility = probe.run(PROVIDER);
        log.accept("COMPATIBILITE WINDOWS\n" + compatibility.diagnostic());
        if (compatibility.passed()) {
            log.accept("MODE RESEAU WINDOWS DE COMPATIBILITE TCP ACTIVE\n");
            return List.of(PROPERTY, tcpOption);
        }

        // Both diagnostics are already in the log at this point, so the `finally` in `prepare`
        // saves them before the caller sees this failure.
        throw new IOException("Le réseau Java ne peut pas démarrer sur ce PC. Aucun jeu n’a été lancé. Consulte runtime/client/logs/network-preflight.log pour le diagnostic, puis relance le launcher après correction.");
    }

    static List<String> prepare(Path root, Path javaExecutable) throws Exception {
        // The os check is done here as well, so no log folder or file is created on other systems.
        if (!System.getProperty("os.name","").startsWith("Windows")) return List.of();
        var folder = root.resolve("runtime/client/logs");
        Files.createDirectories(folder);
        var diagnostic = folder.resolve("network-preflight.log");
        // A symbolic link, or an existing path that is not a regular file, is refused before
        // anything is written to it.
        if (Files.isSymbolicLink(diagnostic) || (Files.exists(diagnostic) && !Files.isRegularFile(diagnostic))) {
            throw new IOException("Fichier du contrôle réseau invalide.");
        }
        var log = new StringBuilder();
        // This placeholder stays in the file while the probes run; the `finally` block later
        // overwrites it with the collected log.
        Files.writeString(diagnostic, "Contrôle réseau ValvaTra en cours.\n");
        // Built from the absolute, normalized log path; `command` rejects any option without this
        // exact prefix.
        String tcpOption = "-Djdk.net.unixdomain.tmpdir=" + diagnostic.toAbsolutePath().normalize();
        try {
            return choose(System.getProperty("os.name", ""),
                    provider -> run(javaExecutable, folder, provider, tcpOption), log::append, tcpOption);
        } finally {
            // This runs even when `choose` throws, so the diagnostic of a failed check is kept.
            Files.writeString(diagnostic, log.toString());
        }
    }

    /**
     * The child gets small heap, metaspace and code-cache limits and serial GC. An empty provider
     * adds no options. A non-empty provider must equal `PROVIDER` with a matching tmpdir option,
     * or an IllegalArgumentException is thrown. The child runs this class's `main` with `--probe`,
     * using `program` as its classpath.
     */
    static List<String> command(Path javaExecutable, Path program, String provider, String tcpOption) {
        var args = new ArrayList<>(List.of(javaExecutable.toString(), "-Xms16m", "-Xmx32m",
                "-XX:MaxMetaspaceSize=32m", "-XX:ReservedCodeCacheSize=16m",
                "-XX:CompressedClassSpaceSize=16m", "-XX:+UseSerialGC"));
        if (!provider.isEmpty()) {
            if (!PROVIDER.equals(provider) || !tcpOption.startsWith("-Djdk.net.unixdomain.tmpdir=")) {
                throw new IllegalArgumentException("Fournisseur réseau inattendu.");
            }
            args.add(PROPERTY);
            args.add(tcpOption);
        }
        args.addAll(List.of("-cp", program.toString(), ClientNetworkPreflight.class.getName(), "--probe"));
        return args;
    }

    private static Result run(Path javaExecutable, Path folder, String provider, String tcpOption) throws Exception {
        // The location this class was loaded from (a jar or a directory) becomes the child's
        // classpath.
        var program = Path.of(ClientNetworkPreflight.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        var output = Files.createTempFile(folder, "network-probe-", ".log");
        Process process = null;
        try {
            var builder = new ProcessBuilder(command(javaExecutable, program, provider, tcpOption))
                    .redirectErrorStream(true).redirectOutput(output.toFile());
            // These two variables are removed from the environment the child would otherwise
            // inherit.
            builder.environment().remove("VALVATRA_LOGIN_TICKET");
            builder.environment().remove("VALVATRA_LOGIN_SECRET");
            process = builder.start();
            // On timeout the child is killed, given up to 2 seconds to exit, and the probe counts
            // as failed.
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                process.waitFor(2, TimeUnit.SECONDS);
                return new Result(false, "Contrôle réseau interrompu après " + TIMEOUT_SECONDS + " secondes.\n");
            }
            // Output larger than 64 KiB is rejected without being read.
            if (Files.size(output) > 65_536) return new Result(false, "Diagnostic réseau trop long.\n");
            return parseOutput(process.exitValue(), Files.readString(output));
        } finally {
            // This also kills the child if anything above threw while it was still running. The
            // temporary output file is then deleted.
            if (process != null && process.isAlive()) process.destroyForcibly();
            Files.deleteIfExists(output);
        }
    }

    /**
     * Keeps marked lines, removes the marker, and joins them with newlines plus a trailing
     * newline. The check passes only if the exit code is 0 and one line is exactly
     * `PASS_SELECTOR`. Example: exit 0 with marked lines "Fournisseur X" and "PASS_SELECTOR" gives
     * "Fournisseur X\nPASS_SELECTOR\n" and passes.
     */
    static Result parseOutput(int exit, String raw) {
        var value = raw.lines().filter(line -> line.startsWith(PREFIX))
                .map(line -> line.substring(PREFIX.length())).collect(Collectors.joining("\n", "", "\n"));
        boolean passed = exit == 0 && value.lines().anyMatch("PASS_SELECTOR"::equals);
        // When no line is marked, the joiner still returns "\n", which is blank, so the exit code
        // message takes its place.
        if (value.isBlank()) value = "Java n’a pas pu effectuer le contrôle réseau (code " + exit + ").\n";
        return new Result(passed, value);
    }

    /**
     * Entry point of the child; it accepts only the single argument `--probe`. The selector comes
     * from the provider the JVM was started with. After a non-blocking `selectNow` succeeds,
     * `PASS_SELECTOR` is printed.
     */
    public static void main(String[] args) {
        if (args.length != 1 || !args[0].equals("--probe")) throw new IllegalArgumentException("Contrôle réseau uniquement.");
        System.out.println(PREFIX + "Java " + Runtime.version());
        try (Selector selector = Selector.open()) {
            System.out.println(PREFIX + "Fournisseur " + selector.provider().getClass().getName());
            selector.selectNow();
            System.out.println(PREFIX + "PASS_SELECTOR");
        } catch (Throwable error) {
            int depth = 0;
            // Walks the cause chain, printing at most six levels. Tabs and line breaks in each
            // message become spaces and the message is cut to 500 characters, so every cause stays
            // on one marked line.
            for (var cause = error; cause != null && depth++ < 6; cause = cause.getCause()) {
                var message = Objects.toString(cause.getMessage(), "").replaceAll("[\\r\\n\\t]", " ");
                if (message.length() > 500) message = message.substring(0, 500);
                System.out.println(PREFIX + cause.getClass().getName() + ": " + message);
            }
            // If closing the selector fails, `PASS_SELECTOR` has already been printed; the
            // non-zero exit still makes `parseOutput` report a failure.
            System.exit(2);
        }
    }
}
