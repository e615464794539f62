/*
 * Adds a "ValvaTra" server to the game's `servers.dat` once per game directory, guarded by a
 * marker file. `prepare` reads the current list, or an empty NBT root when none exists. It lets
 * `seed` parse the bytes with `Cursor` and edit them. The result is written through a temporary
 * file and a replacing move. `seed` either returns the input unchanged, clears the hidden flag of
 * an existing entry, or splices a new compound into the `servers` list. Once the marker exists,
 * later calls change nothing, even if the entry has been removed.
 */
package fr.valvatra.launcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

final class ClientServerDefaults {
    static final String ADDRESS = "203.0.113.10:25565";
    static final String MARKER = "valvatra-public-server-20261006.complete";
    /**
     * The 4 MiB cap applies to the file size in `prepare` and again to the input of `seed`.
     */
    private static final int MAX_BYTES = 4 * 1_048_576;

    private ClientServerDefaults() {}

    static synchronized void prepare(Path game) throws IOException {
        Files.createDirectories(game);
        var marker = game.resolve(MARKER);
        var file = game.resolve("servers.dat");
        // Returns before any check or read, so a marked directory is never touched again.
        if (Files.exists(marker)) return;
        // Symbolic links at either path are refused instead of being followed.
        if (Files.isSymbolicLink(file) || Files.isSymbolicLink(marker)) {
            throw new IOException("Liste de serveurs liée : aucune modification.");
        }
        boolean exists = Files.exists(file);
        if (exists && (!Files.isRegularFile(file) || Files.size(file) > MAX_BYTES)) {
            throw new IOException("Liste de serveurs invalide : fichier conservé.");
        }
        // An empty NBT root compound when no list exists yet
        byte[] before = exists ? Files.readAllBytes(file) : new byte[] { 10, 0, 0, 0 };
        var after = seed(before);
        if (!Arrays.equals(before, after)) {
            var backup = game.resolve("servers.dat.before-valvatra-20261006");
            // A backup is made only from a real file, and only the first time, so it keeps the
            // list as it was before any change.
            if (exists && !Files.exists(backup)) Files.copy(file, backup);
            Path temp = Files.createTempFile(game, "servers-valvatra-", ".dat");
            try {
                Files.write(temp, after);
                // Re-reading just before the move catches another writer that changed or created
                // the file after it was read; the temporary file is still deleted.
                if (exists && !Arrays.equals(before, Files.readAllBytes(file))) {
                    throw new IOException("La liste des serveurs a changé : réessaie le lancement.");
                }
                if (!exists && Files.exists(file)) {
                    throw new IOException("Une liste de serveurs a été créée : réessaie le lancement.");
                }
                move(temp, file);
            } finally { Files.deleteIfExists(temp); }
        }
        try {
            // `CREATE_NEW` makes a marker created by a concurrent run harmless.
            Files.writeString(marker, "ValvaTra public favourite prepared\n", StandardOpenOption.CREATE_NEW);
        } catch (FileAlreadyExistsException ignored) {}
    }

    private static void move(Path source, Path target) throws IOException {
        try {
            // Replaces the target atomically where the filesystem allows it; otherwise falls back
            // to a plain replacing move.
            Files.move(source, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException unsupported) {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // Walks the servers.dat NBT root and adds the public server entry, or unhides an existing hidden one
    static byte[] seed(byte[] input) throws IOException {
        if (input.length > MAX_BYTES) throw new IOException("Liste de serveurs trop grande : fichier conservé.");
        var cursor = new Cursor(input);
        // The root tag must be a compound; its name is read and ignored.
        if (cursor.u8() != 10) throw invalid();
        cursor.string();
        // `countOffset` points at the list's 4-byte count, `listEnd` just past its last element,
        // and `rootEnd` at the root's end tag. `unhide` is -1 when there is nothing to do, -2
        // after a visible match, or otherwise the offset of a hidden byte.
        int countOffset = -1, listEnd = -1, count = 0, rootEnd = -1, unhide = -1;
        boolean present = false, seenList = false;
        for (;;) {
            int tagStart = cursor.pos;
            int type = cursor.u8();
            if (type == 0) { rootEnd = tagStart; break; }
            String name = cursor.string();
            if (!name.equals("servers")) { cursor.skip(type, 0); continue; }
            // A second `servers` tag, or one that is not a list (type 9), makes the data invalid.
            if (seenList || type != 9) throw invalid();
            seenList = true;
            int element = cursor.u8();
            countOffset = cursor.pos;
            count = cursor.length(1);
            // Elements must be compounds; the only exception is an empty list whose element type
            // is 0.
            if (element != 10 && (count != 0 || element != 0)) throw invalid();
            for (int i = 0; i < count; i++) {
                String ip = "";
                int hiddenOffset = -1, hidden = 0;
                for (;;) {
                    int child = cursor.u8();
                    if (child == 0) break;
                    String key = cursor.string();
                    // Only the string `ip` and the byte `hidden` are recorded; every other field
                    // is skipped by type.
                    if (child == 8 && key.equals("ip")) ip = cursor.string();
                    else if (child == 1 && key.equals("hidden")) { hiddenOffset = cursor.pos; hidden = cursor.u8(); }
                    else cursor.skip(child, 1);
                }
                // Matches the address with or without its port.
                if (ip.equals(ADDRESS) || ip.equals("203.0.113.10")) {
                    present = true;
                    if (hidden != 0 && unhide == -1) unhide = hiddenOffset;
                    // A visible match wins over hidden ones. Example: a hidden match followed by a
                    // visible one ends at -2, so nothing changes.
                    if (hidden == 0) unhide = -2;
                }
            }
            listEnd = cursor.pos;
        }
        // Bytes left after the root's end tag make the data invalid.
        if (cursor.pos != input.length) throw invalid();
        if (present) {
            if (unhide < 0) return input;
            // Only the single hidden byte is set to zero, in a copy of the input.
            var after = input.clone(); after[unhide] = 0; return after;
        }
        var entry = entry();
        var out = new ByteArrayOutputStream(input.length + entry.length + 32);
        try (var data = new DataOutputStream(out)) {
            if (seenList) {
                // Copies everything before the element type byte, then writes type 10, so an empty
                // list of type 0 becomes a compound list. Next come the count plus one, the old
                // elements, the new entry, and the remaining bytes, which include the root's end
                // tag. Example: a count of 2 becomes 3.
                data.write(input, 0, countOffset - 1); data.writeByte(10); data.writeInt(count + 1);
                data.write(input, countOffset + 4, listEnd - countOffset - 4);
                data.write(entry); data.write(input, listEnd, input.length - listEnd);
            } else {
                // With no list present, a `servers` list holding one element is inserted just
                // before the root's end tag. `writeUTF` writes the same two-byte length and
                // modified UTF-8 that NBT uses for strings.
                data.write(input, 0, rootEnd); data.writeByte(9); data.writeUTF("servers");
                data.writeByte(10); data.writeInt(1); data.write(entry);
                data.write(input, rootEnd, input.length - rootEnd);
            }
        }
        return out.toByteArray();
    }

    /**
     * Builds the payload of an unnamed compound list element: `name`, `ip`, `hidden` set to 0,
     * then an end tag.
     */
    private static byte[] entry() throws IOException {
        var bytes = new ByteArrayOutputStream(); try (var out = new DataOutputStream(bytes)) {
            out.writeByte(8); out.writeUTF("name"); out.writeUTF("ValvaTra");
            out.writeByte(8); out.writeUTF("ip"); out.writeUTF(ADDRESS);
            out.writeByte(1); out.writeUTF("hidden"); out.writeByte(0);
            out.writeByte(0);
        }
        return bytes.toByteArray();
    }

    private static IOException invalid() { return new IOException("Liste de serveurs illisible : fichier conservé, aucune modification."); }

    private static final class Cursor {
        final byte[] bytes; int pos;
        Cursor(byte[] bytes) { this.bytes = bytes; }
        /**
         * Moves forward, rejecting a negative step or one past the end of the data.
         */
        void advance(long n) throws IOException { if (n<0 || n>bytes.length-pos) throw invalid(); pos += (int) n; }
        int u8() throws IOException { if (pos >= bytes.length) throw invalid(); return bytes[pos++] & 255; }
        /**
         * Reads a big-endian 32-bit integer.
         */
        int integer() throws IOException { return (u8()<<24) | (u8()<<16) | (u8()<<8) | u8(); }
        /**
         * The check is done in `long`, so a huge count cannot overflow. Example: a count of 1000
         * with width 4 and 100 bytes left is rejected.
         */
        int length(int width) throws IOException {
            int n = integer(); if (n < 0 || (long) n * width > bytes.length - pos) throw invalid(); return n;
        }
        String string() throws IOException {
            // Checks that the string bytes exist, then decodes them together with their two-byte
            // length prefix using `readUTF`.
            int start = pos, n = (u8()<<8)|u8(); advance(n);
            try (var in = new DataInputStream(new ByteArrayInputStream(bytes, start, n+2))) { return in.readUTF(); }
        }
        /**
         * Skips one tag payload by its NBT type. Nesting deeper than 64 levels is rejected, a list
         * of type 0 must be empty, and an unknown type is invalid.
         */
        void skip(int type, int depth) throws IOException {
            if (depth > 64) throw invalid();
            switch (type) {
                case 1 -> advance(1); case 2 -> advance(2); case 3, 5 -> advance(4);
                case 4, 6 -> advance(8); case 7 -> advance(length(1)); case 8 -> string();
                case 9 -> { int child = u8(), n = length(1); if (child == 0 && n != 0) throw invalid();
                    for (int i = 0; i < n; i++) skip(child, depth + 1); }
                case 10 -> { for (;;) { int child = u8(); if (child == 0) return; string(); skip(child, depth + 1); } }
                case 11 -> advance((long) length(4) * 4); case 12 -> advance((long) length(8) * 8);
                default -> throw invalid();
            }
        }
    }
}
