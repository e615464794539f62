/*
 * Extracts `valvatra-resources.zip` from the built client patch jar into the game's
 * `resourcepacks` folder, then makes sure the `resourcePacks` entry in `options.txt` lists it.
 * `main` takes the root path from its first argument and uses runtime/client as the game
 * directory.
 */
package fr.valvatra.launcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

final class ClientResources {
    static void prepare(Path root, Path game) throws Exception {
        var pack = new byte[0];
        try (var jar = new ZipFile(root.resolve("build/valvatra-client-patch.jar").toFile())) {
            var entry = jar.getEntry("valvatra-resources.zip");
            if (entry == null) throw new IllegalStateException("Ressources ValvaTra manquantes : reconstruis le client.");
            try (var input = jar.getInputStream(entry)) { pack = input.readAllBytes(); }
        }
        var packs = game.resolve("resourcepacks");
        Files.createDirectories(packs);
        var target = packs.resolve("ValvaTra.zip");
        // The pack is rewritten only when it is missing or its bytes differ from the one in the
        // jar.
        if (!Files.exists(target) || !Arrays.equals(Files.readAllBytes(target), pack)) Files.write(target, pack);
        var options = game.resolve("options.txt");
        // A missing `options.txt` counts as empty, which leads to a new `resourcePacks` line being
        // added below.
        var lines = new ArrayList<>(Files.exists(options) ? Files.readAllLines(options) : List.<String>of());
        var key = "resourcePacks:";
        var name = "file/ValvaTra.zip";
        boolean found = false; boolean changed = false;
        for (int i = 0; i < lines.size(); i++) {
            if (!lines.get(i).startsWith(key)) continue;
            found = true;
            var raw = lines.get(i).substring(key.length()).trim();
            // The value is parsed as JSON, and anything other than an array throws. Only the first
            // `resourcePacks` line is handled, because of the `break`.
            var parsed = new ServerStatus.Json(raw).read();
            if (!(parsed instanceof List<?> values)) throw new IllegalStateException("Liste de packs Minecraft invalide.");
            // Example: `["vanilla"]` becomes `["vanilla","file/ValvaTra.zip"]`, while `[]` becomes
            // `["file/ValvaTra.zip"]` with no comma.
            if (!values.contains(name)) {
                // Append the pack inside the existing JSON array, before its closing bracket
                lines.set(i, key + raw.substring(0, raw.length() - 1)
                        + (values.isEmpty() ? "" : ",") + "\"" + name + "\"]");
                changed = true;
            }
            break;
        }
        if (!found) { lines.add(key + "[\"" + name + "\"]"); changed = true; }
        // `options.txt` is written only when a line was added or changed.
        if (changed) Files.write(options, lines);
    }

    public static void main(String[] args) throws Exception {
        var root = Path.of(args[0]);
        prepare(root, root.resolve("runtime/client"));
    }
}
