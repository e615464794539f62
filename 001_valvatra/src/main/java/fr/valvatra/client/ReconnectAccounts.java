/*
 * Gets a fresh reconnect grant from the configured service over a pinned HTTPS POST, either by
 * trading the previous ticket and secret (refresh) or by sending the name and password (login).
 * Both build a body of length-prefixed DataOutputStream strings and pass it to request. request
 * checks its inputs, sends the body, reads a bounded response and parses either an error string or
 * a canonical name, ticket, secret and expiry. Every failure except AuthenticationRequired leaves
 * as one generic IOException, and the body and response buffers are zeroed on every path.
 */
package fr.valvatra.client;

import fr.valvatra.discovery.PinnedHttps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;

public final class ReconnectAccounts {
    /**
     * Signals that the player must type the password again, not that the server failed;
     * ReconnectControls catches it separately to open the login screen.
     */
    public static final class AuthenticationRequired extends IOException {
        public AuthenticationRequired() {
            super("Reconnecte-toi à ton compte ValvaTra.");
        }
    }

    public static ReconnectSession.Grant refresh(ReconnectService service, ReconnectSession.Grant previous, String name)
            throws IOException {
        // With no previous grant there is nothing to trade, so the caller goes straight to the
        // password prompt.
        if (previous == null) throw new AuthenticationRequired();
        byte[] body;
        try (ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream out = new DataOutputStream(b)) {
            // Each writeUTF adds a two-byte length before the string, and the server reads the
            // fields in this order: ticket, secret, name.
            out.writeUTF(previous.ticket()); out.writeUTF(previous.secret()); out.writeUTF(name);
            body = b.toByteArray();
        }
        // refreshing is true, so a 401 or 403 becomes AuthenticationRequired instead of a plain
        // error.
        return request(service, "v1/reconnect", name, body, true);
    }

    public static ReconnectSession.Grant login(ReconnectService service, String name, char[] password)
            throws IOException {
        byte[] body = null;
        try {
            // The 128-character limit matches the password box's setMaxLength in
            // ReconnectLoginScreen.
            if (password.length < 1 || password.length > 128) {
                throw new IOException("Entre ton mot de passe ValvaTra.");
            }
            try (
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(b)
            ) {
                out.writeUTF(name); out.writeUTF(new String(password)); out.writeUTF("");
                body = b.toByteArray();
            }
            return request(service, "v1/login", name, body, false);
        } finally {
            // Runs even when validation throws, so the caller's password array is always wiped;
            // body is still null if the exception came before it was built.
            Arrays.fill(password, '\0');
            if (body != null) Arrays.fill(body, (byte) 0);
        }
    }

    private static ReconnectSession.Grant request(ReconnectService service, String path, String name, byte[] body,
                                                  boolean refreshing) throws IOException {
        HttpURLConnection connection = null;
        byte[] bytes = null;
        try {
            // The name must be 3 to 16 letters, digits or underscores, and the body at most 512
            // bytes. This IOException is swallowed by the catch below and replaced with the
            // generic message.
            if (service == null || !name.matches("[A-Za-z0-9_]{3,16}")
                    || body.length > 512) {
                throw new IOException("Configuration de connexion indisponible.");
            }
            connection = PinnedHttps.open(service.base().resolve(path), service.pin());
            connection.setConnectTimeout(4000); connection.setReadTimeout(12000);
            // With redirects off, a 3xx reply is handled as a non-200 error and the body never
            // reaches another URL.
            connection.setInstanceFollowRedirects(false); connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) { out.write(body); }

            int status = connection.getResponseCode();
            // Non-200 replies come through the error stream, which can be null; the next line
            // handles that case.
            try (InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in == null) throw new IOException("Serveur indisponible. Réessaie dans un instant.");
                // Reading one byte past the 2048 limit is how an oversized reply is detected: 2048
                // bytes pass, 2049 means there was more.
                bytes = in.readNBytes(2048 + 1);
            }
            if (bytes.length > 2048) {
                throw new IOException("Réponse de connexion invalide.");
            }
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
                if (status != 200) {
                    // An error body must hold exactly one UTF string. Its text is discarded, and
                    // the outcome depends only on the status.
                    in.readUTF();
                    if (in.available() != 0) throw new IOException("Réponse de connexion invalide.");
                    // Only a refresh turns 401 or 403 into AuthenticationRequired; a login
                    // rejection stays an ordinary IOException.
                    if (refreshing && (status == 401 || status == 403)) throw new AuthenticationRequired();
                    throw new IOException(status == 401 || status == 403
                            ? "Nom ou mot de passe incorrect."
                            : "Serveur indisponible. Réessaie dans un instant.");
                }
                // A success body holds three UTF strings and an 8-byte big-endian expiry in epoch
                // milliseconds. A short body throws EOFException, which becomes the generic error.
                String canonical = in.readUTF();
                String ticket = in.readUTF();
                String secret = in.readUTF();
                long expires = in.readLong();
                // The returned name may differ from the requested one only in letter case. The
                // expiry must be more than 5 s away, the same margin ReconnectSession.install
                // checks, and no bytes may follow.
                if (!canonical.matches("[A-Za-z0-9_]{3,16}") || !canonical.equalsIgnoreCase(name)
                        || !ReconnectSession.validCredential(ticket) || !ReconnectSession.validCredential(secret)
                        || expires <= System.currentTimeMillis() + 5000L
                        || in.available() != 0) throw new IOException("Réponse de connexion invalide.");
                return new ReconnectSession.Grant(canonical, ticket, secret, expires);
            }
        } catch (AuthenticationRequired e) {
            // Rethrown unchanged so callers can tell "ask for the password" apart from other
            // failures.
            throw e;
        } catch (IOException | IllegalArgumentException e) {
            // Every other IOException lands here, including the more specific ones thrown above,
            // along with IllegalArgumentException from URI resolution, so callers only see this
            // one message.
            throw new IOException("Connexion impossible. Vérifie le serveur puis réessaie.");
        } finally {
            if (connection != null) connection.disconnect();
            // body is wiped here, so the array passed in is zeroed when request returns or throws.
            Arrays.fill(body, (byte) 0);
            if (bytes != null) Arrays.fill(bytes, (byte) 0);
        }
    }
}
