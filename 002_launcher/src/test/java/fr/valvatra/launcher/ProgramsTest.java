/*
 * Runs three of the launcher package's programs and checks their results. ClientResources is run
 * in-process on a built root: its files and options.txt are checked, then the same call is
 * repeated with broken inputs. The network probe runs as a child JVM using the command the program
 * builds itself, and its prefixed lines are compared. The remaining checks cover refusals:
 * MacBootstrap on a system other than macOS, the preflight main without --probe, and choose on
 * Windows with a probe function that always fails.
 */
package fr.valvatra.launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The launcher package's other programs: ClientResources, ClientNetworkPreflight --probe and MacBootstrap. */
class ProgramsTest {
  /**
   * Builds a one-entry zip in memory. Closing the stream writes the central directory, so
   * toByteArray must come after the try block.
   */
  static byte[] zip(String name, byte[] content) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(bytes)) { out.putNextEntry(new ZipEntry(name)); out.write(content); }
    return bytes.toByteArray();
  }

  /** `ClientResources <root>`: the pack of the client patch jar lands in runtime/client and is added to options.txt; a patch jar without it or an unreadable pack list is refused. */
  @Test
  void clientResourcesInstallsPack(@TempDir Path root) throws Exception {
    // The pack is itself a zip whose only entry is pack.mcmeta.
    byte[] pack = zip("pack.mcmeta", "{\"pack\":{\"pack_format\":1,\"description\":\"ValvaTra\"}}".getBytes());
    Path patch = Files.createDirectories(root.resolve("build")).resolve("valvatra-client-patch.jar");
    // Nests the pack zip inside the patch jar as the entry valvatra-resources.zip.
    Files.write(patch, zip("valvatra-resources.zip", pack));
    Path options = Files.createDirectories(root.resolve("runtime/client")).resolve("options.txt");
    Files.writeString(options, "lang:fr_fr\nresourcePacks:[\"vanilla\"]\n");
    ClientResources.main(new String[] {root.toString()});
    assertArrayEquals(pack, Files.readAllBytes(root.resolve("runtime/client/resourcepacks/ValvaTra.zip")));
    // Other lines are kept, and "file/ValvaTra.zip" is added after the existing "vanilla".
    assertEquals(List.of("lang:fr_fr", "resourcePacks:[\"vanilla\",\"file/ValvaTra.zip\"]"), Files.readAllLines(options));
    // resourcePacks holding {} instead of a list is refused.
    Files.writeString(options, "resourcePacks:{}\n");
    assertEquals("Liste de packs Minecraft invalide.", assertThrows(IllegalStateException.class, () -> ClientResources.main(new String[] {root.toString()})).getMessage());
    // options.txt still holds the invalid {} here, yet the error reported is the missing
    // resources. So the patch jar is checked before the pack list is read.
    Files.write(patch, zip("fr/valvatra/client/Autre.class", new byte[1]));
    assertEquals("Ressources ValvaTra manquantes : reconstruis le client.", assertThrows(IllegalStateException.class, () -> ClientResources.main(new String[] {root.toString()})).getMessage());
  }

  /** `ClientNetworkPreflight --probe`, started as the launcher starts it: its probe lines, then PASS_SELECTOR. */
  @Test
  void networkProbePassesSelector(@TempDir Path dir) throws Exception {
    // The location the class was loaded from, a classes folder or a jar, is given to the child as
    // the program to run.
    Path program = Path.of(ClientNetworkPreflight.class.getProtectionDomain().getCodeSource().getLocation().toURI()), log = dir.resolve("probe.log");
    // Uses the java binary of the running JDK; the two empty strings fill the command's remaining
    // parameters. Standard error is merged into the log.
    Process probe = new ProcessBuilder(ClientNetworkPreflight.command(Path.of(System.getProperty("java.home"), "bin", "java"), program, "", ""))
        .redirectErrorStream(true).redirectOutput(log.toFile()).start();
    // waitFor returns false after 20 seconds, so a hung probe fails the test instead of blocking
    // it.
    assertTrue(probe.waitFor(20, TimeUnit.SECONDS));
    String output = Files.readString(log);
    // Only lines starting with PREFIX are compared, in order. The expected provider is this JVM's
    // default SelectorProvider, so the child must report the same class.
    assertEquals(List.of("[VALVATRA_NETWORK_PROBE] Java " + Runtime.version(), "[VALVATRA_NETWORK_PROBE] Fournisseur " + java.nio.channels.spi.SelectorProvider.provider().getClass().getName(),
        "[VALVATRA_NETWORK_PROBE] PASS_SELECTOR"), output.lines().filter(line -> line.startsWith(ClientNetworkPreflight.PREFIX)).toList());
    // parseOutput combines the exit code with the captured text.
    assertTrue(ClientNetworkPreflight.parseOutput(probe.exitValue(), output).passed());
  }

  /** MacBootstrap refuses any system but macOS; the probe takes only --probe; on Windows, two failed probes stop the launch. */
  @Test
  void otherProgramsRefuse(@TempDir Path root) throws Exception {
    // This assertion holds only when the test runs on a system other than macOS.
    assertEquals("Cette distribution est destinée à macOS.", assertThrows(IOException.class, () -> MacBootstrap.main(new String[] {root.toString()})).getMessage());
    assertEquals("Contrôle réseau uniquement.", assertThrows(IllegalArgumentException.class, () -> ClientNetworkPreflight.main(new String[0])).getMessage());
    StringBuilder log = new StringBuilder();
    // The probe function always returns a failed Result whose text is the provider plus a newline,
    // and the log collects everything choose reports.
    assertThrows(IOException.class, () -> ClientNetworkPreflight.choose("Windows 11", provider -> new ClientNetworkPreflight.Result(false, provider + "\n"), log::append, "-Djdk.net.unixdomain.tmpdir=x"));
    // The log holds the NORMAL attempt and then the COMPATIBILITE WINDOWS attempt with PROVIDER,
    // so both probes ran before choose threw.
    assertEquals("NORMAL\n\nCOMPATIBILITE WINDOWS\n" + ClientNetworkPreflight.PROVIDER + "\n", log.toString());
  }
}
