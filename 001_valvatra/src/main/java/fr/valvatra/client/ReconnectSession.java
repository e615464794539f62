/*
 * Holds the single current grant used to answer a server login challenge. On first use it is set
 * from the VALVATRA_LOGIN_TICKET and VALVATRA_LOGIN_SECRET environment variables, with no expiry.
 * answer spends the grant once, and install replaces it and makes it usable again. Every method
 * that reads or writes the state is synchronized on the class.
 */
package fr.valvatra.client;

import fr.valvatra.protocol.LoginProof;

public final class ReconnectSession {
    public record Grant(String name, String ticket, String secret, long expires) {
        /**
         * Keeps the ticket and secret out of logs and exception messages.
         */
        @Override public String toString() { return "Grant[redacted]"; }
    }

    private static boolean initialized, used;
    private static Grant grant;

    private static void initialize(boolean alreadyUsed, String currentName) {
        // The environment is read only once: the first caller's alreadyUsed and name decide the
        // state, and later values are ignored.
        if (initialized) return;
        initialized = true; used = alreadyUsed;
        String ticket = System.getenv("VALVATRA_LOGIN_TICKET");
        String secret = System.getenv("VALVATRA_LOGIN_SECRET");
        if (validCredential(ticket) && validCredential(secret)
                && currentName != null && currentName.matches("[A-Za-z0-9_]{3,16}")) {
            // Long.MAX_VALUE means this grant never expires by time; only use or replacement ends
            // it.
            grant = new Grant(currentName, ticket, secret, Long.MAX_VALUE);
        }
    }

    public static boolean validCredential(String value) {
        // Exactly 43 characters from the URL-safe Base64 alphabet, with no padding.
        return value != null && value.matches("[A-Za-z0-9_-]{43}");
    }

    public static synchronized byte[] answer(String nonce, String name, String kind, boolean alreadyUsed) {
        initialize(alreadyUsed, name);
        // Returns null when the grant is already spent, missing, for another name or expired.
        if (used || grant == null || !grant.name().equalsIgnoreCase(name)
                || grant.expires() <= System.currentTimeMillis()) return null;
        try {
            byte[] answer = LoginProof.response(grant.ticket(), grant.secret(), nonce, name, kind);
            // used is set only after a proof is built, so a proof that failed leaves the grant
            // usable.
            used = true;
            return answer;
        } catch (IllegalArgumentException ignored) { return null; }
    }

    public static synchronized Grant current(String name, boolean alreadyUsed) {
        initialize(alreadyUsed, name);
        // Returns the grant even when it is spent or expired, because a refresh can still trade it
        // for a new one.
        return grant != null && grant.name().equalsIgnoreCase(name) ? grant : null;
    }

    public static synchronized void install(Grant replacement, String name) {
        if (replacement == null || !replacement.name().equalsIgnoreCase(name)
                || !validCredential(replacement.ticket()) || !validCredential(replacement.secret())
                || replacement.expires() <= System.currentTimeMillis() + 5000L) {
            throw new IllegalArgumentException("Session invalide.");
        }
        // initialized is set so the environment variables can no longer override the new grant,
        // and used is cleared so answer can spend it.
        initialized = true; grant = replacement; used = false;
    }
}
