/*
 * Runs the full client runtime preparation with a progress message, then reports and returns the
 * number of non-blank catalog lines. That count comes from the catalog itself, so the verified
 * figure and the total shown are always equal.
 */
package fr.valvatra.launcher;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.Consumer;

final class ClientRepair {
    static int run(Path root, Consumer<String> progress) throws Exception {
        progress.accept("Vérification des fichiers Minecraft 26.3…");
        ClientRuntime.prepare(root);
        var lines = (int) new String(ClientRuntime.catalog(), StandardCharsets.UTF_8).lines()
                .filter(line -> !line.isBlank()).count();
        progress.accept("Fichiers vérifiés : " + lines + " / " + lines);
        return lines;
    }
}
