/*
 * Reads the reconnect settings from runtime/launcher/services.properties: the game server address,
 * an HTTPS base URL and a SHA-256 certificate pin. load returns null when the file is missing,
 * larger than 16 KiB or holds any malformed value, and then no reconnect button is offered.
 * matches tells whether a server address is the configured one.
 */
package fr.valvatra.client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.multiplayer.resolver.ServerAddress;

public record ReconnectService(String target, URI base, String pin) {
    public static ReconnectService load(Path gameDirectory) {
        try {
            String explicit = System.getProperty("valvatra.root");
            // Without the valvatra.root property, the root is two levels above the game
            // directory.
            Path root = explicit == null || explicit.isBlank()
                    ? gameDirectory.toAbsolutePath().normalize().getParent().getParent()
                    : Path.of(explicit);
            Path file = root.resolve("runtime/launcher/services.properties");
            if (!Files.isRegularFile(file) || Files.size(file) > 16384L) return null;
            byte[] bytes;
            try (InputStream in = Files.newInputStream(file)) {
                // The read is capped at 16385 bytes, so a file that grew after the size check is
                // still rejected below.
                bytes = in.readNBytes(16384 + 1);
            }
            if (bytes.length > 16384) return null;
            Properties properties = new Properties();
            try (ByteArrayInputStream input = new ByteArrayInputStream(bytes)) { properties.load(input); }
            String target = properties.getProperty("server-address", "").trim();
            String pin = properties.getProperty("certificate-sha256", "").trim();
            // A malformed URL throws here and the catch returns null.
            URI uri = URI.create(properties.getProperty("service-url", "").trim());
            // Only a bare https origin is accepted: a host, no user info, query or fragment, and a
            // path that is empty or "/". The pin must be exactly 64 hex characters.
            if (!ServerAddress.isValidAddress(target) || !"https".equals(uri.getScheme())
                    || uri.getHost() == null || uri.getUserInfo() != null || uri.getQuery() != null
                    || uri.getFragment() != null || (!uri.getPath().isEmpty() && !uri.getPath().equals("/"))
                    || !pin.matches("[A-Fa-f0-9]{64}")) return null;
            return new ReconnectService(target,
                    URI.create(uri.toString().replaceAll("/+$", "") + "/"), pin);
        } catch (Exception ignored) { return null; }
    }

    public boolean matches(ServerAddress address) {
        // The configured address is parsed again on every call. The ports must be equal, and host
        // names are compared ignoring case.
        ServerAddress configured = ServerAddress.parseString(target);
        return address != null && configured.getPort() == address.getPort()
                && configured.getHost().equalsIgnoreCase(address.getHost());
    }
}
