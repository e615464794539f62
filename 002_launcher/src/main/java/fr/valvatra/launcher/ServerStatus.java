/*
 * Asks a game server for its public status over the Server List Ping exchange. address parses
 * "host[:port]"; query connects over TCP, sends a handshake and a status request, reads one
 * length-prefixed response packet, parses its JSON with Json and extracts players.online and
 * players.max. Any failure, whether a bad address, timeout, bad framing or bad JSON, becomes an
 * offline status with zero counts rather than an exception. The two varInt methods encode and
 * decode the protocol's 7-bits-per-byte integers.
 */
package fr.valvatra.launcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Last-known public status from a server List Ping exchange. */
public record ServerStatus(boolean online, int players, int capacity, long latency, String detail) {
    /**
     * Parses through a URI with a placeholder scheme so hostnames, ports and bracketed IPv6 are
     * handled; e.g. "play.exemple.fr" gives port 25565 and "[::1]:25570" gives host "::1", port
     * 25570. The address is left unresolved, and any failure, including a null value, becomes the
     * same IllegalArgumentException.
     */
    public static InetSocketAddress address(String value) {
        try {
            URI uri = new URI("minecraft://" + value.trim());
            if (uri.getHost() == null || uri.getUserInfo() != null || uri.getPath() != null && !uri.getPath().isEmpty()
                    || uri.getQuery() != null || uri.getFragment() != null) throw new Exception();
            int port = uri.getPort() == -1 ? 25565 : uri.getPort();
            // Rejects port 0 and anything above 65535.
            if (port < 1 || port > 65535) throw new Exception();
            return InetSocketAddress.createUnresolved(uri.getHost().replace("[", "").replace("]", ""), port);
        } catch (Exception error) {
            throw new IllegalArgumentException("Adresse attendue : 127.0.0.1:25565 ou play.exemple.fr");
        }
    }

    public static ServerStatus query(String value) {
        // Timing starts before connecting, so the reported latency covers connect, exchange and
        // parsing, in milliseconds.
        long started = System.nanoTime();
        try (Socket socket = new Socket()) {
            InetSocketAddress address = address(value);
            // Rebuilding from the host string resolves the name here; the connect timeout is 1.5 s
            // and each read may wait 1.8 s.
            socket.connect(new InetSocketAddress(address.getHostString(), address.getPort()), 1_500);
            socket.setSoTimeout(1_800);
            DataOutputStream output = new DataOutputStream(socket.getOutputStream());
            // The handshake body is buffered first because its frame needs the length prefix ahead
            // of it.
            ByteArrayOutputStream handshake = new ByteArrayOutputStream();
            DataOutputStream body = new DataOutputStream(handshake);
            // Packet id 0, protocol version −1 (sent as five bytes ff ff ff ff 0f), host, port as
            // a big-endian short, then next state 1 for status.
            varInt(body, 0);
            varInt(body, -1);
            byte[] host = address.getHostString().getBytes(StandardCharsets.UTF_8);
            varInt(body, host.length);
            body.write(host);
            body.writeShort(address.getPort());
            varInt(body, 1);
            varInt(output, handshake.size());
            output.write(handshake.toByteArray());
            // Status request: frame length 1, packet id 0.
            output.write(new byte[]{1, 0});
            output.flush();

            DataInputStream input = new DataInputStream(socket.getInputStream());
            int length = varInt(input);
            // Caps the response at 1 MiB before allocating the buffer.
            if (length < 2 || length > 1_048_576) throw new IOException("Packet size");
            byte[] response = input.readNBytes(length);
            // readNBytes returns fewer bytes only at end of stream.
            if (response.length != length) throw new EOFException();
            DataInputStream packet = new DataInputStream(new ByteArrayInputStream(response));
            if (varInt(packet) != 0) throw new IOException("Packet type");
            int textLength = varInt(packet);
            // At least 2 bytes, the size of "{}", and no more than the packet still holds.
            if (textLength < 2 || textLength > packet.available()) throw new IOException("JSON size");
            // The top level must be an object whose "players" value is also an object.
            if (!(new Json(new String(packet.readNBytes(textLength), StandardCharsets.UTF_8)).read() instanceof Map<?, ?> json)
                    || !(json.get("players") instanceof Map<?, ?> players)) throw new IOException("Counts absent");
            // Counts must be JSON integers, which Json returns as Long; "12.0" parses as Double
            // and is rejected.
            int online = count(players.get("online"));
            int max = count(players.get("max"));
            return new ServerStatus(true, online, max, (System.nanoTime() - started) / 1_000_000, "En ligne");
        } catch (Exception error) {
            return new ServerStatus(false, 0, 0, 0, "Indisponible");
        }
    }

    private static int count(Object value) throws IOException {
        if (!(value instanceof Long count) || count < 0 || count > Integer.MAX_VALUE)
            throw new IOException("Count");
        return count.intValue();
    }

    /**
     * Writes the low 7 bits first with 0x80 marking more bytes; the unsigned shift lets negatives
     * end after five bytes. Example: 300 → ac 02.
     */
    static void varInt(DataOutputStream output, int value) throws IOException {
        do {
            int current = value & 0x7f;
            value >>>= 7;
            output.writeByte(value == 0 ? current : current | 0x80);
        } while (value != 0);
    }

    /**
     * Reads at most five bytes, failing if a fifth byte still has the continuation bit; e.g. ac 02
     * → 44 | 2<<7 = 300.
     */
    static int varInt(DataInputStream input) throws IOException {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            int octet = input.readUnsignedByte();
            value |= (octet & 0x7f) << 7 * i;
            if ((octet & 0x80) == 0) return value;
        }
        throw new IOException("VarInt");
    }

    /** Small strict JSON parser for status responses. */
    static final class Json {
        final String text;
        /**
         * Index of the next unread character, shared by every parsing method.
         */
        int pos;

        Json(String text) {
            this.text = text;
        }

        /**
         * The whole text must be a single value followed only by whitespace.
         */
        Object read() {
            Object value = value(0);
            ws();
            if (pos != text.length()) throw new IllegalArgumentException();
            return value;
        }

        void ws() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        }

        /**
         * Throwing at end of text makes unterminated strings, objects and arrays fail.
         */
        char next() {
            if (pos == text.length()) throw new IllegalArgumentException();
            return text.charAt(pos++);
        }

        Object value(int depth) {
            // Limits nesting to bound recursion.
            if (depth > 32) throw new IllegalArgumentException();
            ws();
            char current = next();
            if (current == '"') return string();
            if (current == '{') {
                Map<String, Object> object = new HashMap<>();
                ws();
                if (pos < text.length() && text.charAt(pos) == '}') {
                    pos++;
                    return object;
                }
                do {
                    ws();
                    if (next() != '"') throw new IllegalArgumentException();
                    String key = string();
                    ws();
                    if (next() != ':') throw new IllegalArgumentException();
                    // With duplicate keys, the later value replaces the earlier one.
                    object.put(key, value(depth + 1));
                    ws();
                    char separator = next();
                    if (separator == '}') return object;
                    if (separator != ',') throw new IllegalArgumentException();
                } while (true);
            }
            if (current == '[') {
                List<Object> values = new ArrayList<>();
                ws();
                if (pos < text.length() && text.charAt(pos) == ']') {
                    pos++;
                    return values;
                }
                do {
                    values.add(value(depth + 1));
                    ws();
                    char separator = next();
                    if (separator == ']') return values;
                    if (separator != ',') throw new IllegalArgumentException();
                } while (true);
            }
            // Bare token from the already consumed character up to a delimiter: literals, then
            // integers as Long; anything else goes to Double.parseDouble, whose
            // NumberFormatException, like Long overflow's, is an IllegalArgumentException.
            int start = pos - 1;
            while (pos < text.length() && ",]} \r\n\t".indexOf(text.charAt(pos)) < 0) pos++;
            String token = text.substring(start, pos);
            return switch (token) {
                case "true" -> true;
                case "false" -> false;
                case "null" -> null;
                default -> token.matches("-?(0|[1-9][0-9]*)")
                        ? (Object) Long.parseLong(token) : Double.parseDouble(token);
            };
        }

        String string() {
            StringBuilder result = new StringBuilder();
            for (char current = next(); current != '"'; current = next()) {
                if (current < 0x20) throw new IllegalArgumentException();
                if (current != '\\') {
                    result.append(current);
                    continue;
                }
                char escaped = next();
                switch (escaped) {
                    case '"', '\\', '/' -> result.append(escaped);
                    case 'b' -> result.append('\b');
                    case 'f' -> result.append('\f');
                    case 'n' -> result.append('\n');
                    case 'r' -> result.append('\r');
                    case 't' -> result.append('\t');
                    case 'u' -> {
                        if (pos + 4 > text.length()) throw new IllegalArgumentException();
                        result.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        pos += 4;
                    }
                    default -> throw new IllegalArgumentException();
                }
            }
            return result.toString();
        }
    }
}
