/*
 * Builds and checks short-lived signed cookies that tie a numeric XUID to a derived offline name,
 * a 64-hex-digit nonce and a server hash. sign() and verify() both go through message(), which
 * validates every field and produces the same six-line ASCII payload, so both sides agree byte for
 * byte. The cookie is that payload plus a seventh line holding the URL-safe Base64 signature, and
 * verify() reports every failure as null rather than throwing.
 */
package fr.valvatra.protocol;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

/**
 * Preuve de connexion Xbox signée en Ed25519, liée à un XUID, un nonce, un canal et au nom
 * hors ligne dérivé du XUID, valable pendant {@link #LIFETIME} millisecondes.
 */
public final class XboxLoginProof {
    public static final long LIFETIME = 30_000;
    /**
     * Holds the XUID as received and the expiry time that the signature covered.
     */
    public record Verified(String xuid, long expires) {}

    private static String canonical(String xuid) {
        // Accepts 1 to 20 decimal digits with no leading zero; values above the unsigned 64-bit
        // range make parseUnsignedLong throw, and the round trip rejects any other mismatch.
        if (xuid == null || !xuid.matches("[1-9][0-9]{0,19}")) {
            throw new IllegalArgumentException("Invalid XUID");
        }
        long numeric = Long.parseUnsignedLong(xuid);
        if (numeric == 0L || !Long.toUnsignedString(numeric).equals(xuid)) {
            throw new IllegalArgumentException("Invalid XUID");
        }
        return xuid;
    }

    /** Nom hors ligne : ".b" suivi du XUID en base 36. */
    public static String name(String xuid) {
        // For example, XUID "36" gives ".b10".
        return ".b" + Long.toUnsignedString(Long.parseUnsignedLong(canonical(xuid)), 36);
    }

    public static UUID uuid(String xuid) {
        // Builds a type 3 UUID from the MD5 of "OfflinePlayer:" plus the derived name, so the same
        // XUID always maps to the same UUID.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name(xuid))
                .getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] message(String xuid, long validUntil, String nonce, String server,
                                  String username) {
        canonical(xuid);
        // The username must equal the name derived from the XUID, so a signed payload cannot carry
        // any other name.
        if (!name(xuid).equals(username) || nonce == null
                || !nonce.matches("[0-9a-f]{64}")
                || server == null || !server.matches("-?[0-9a-f]{1,40}")) {
            throw new IllegalArgumentException("Invalid bound challenge");
        }
        return ("ValvaTra/Xbox/v1\n" + xuid + "\n" + validUntil + "\n"
                + nonce + "\n" + server + "\n" + username)
                .getBytes(StandardCharsets.US_ASCII);
    }

    public static byte[] sign(PrivateKey key, String xuid, long now, String nonce,
                              String serverHash, String username) throws GeneralSecurityException {
        // addExact throws ArithmeticException instead of wrapping when now is near Long.MAX_VALUE.
        byte[] payload = message(xuid, Math.addExact(now, LIFETIME), nonce, serverHash, username);
        Signature signature = Signature.getInstance("Ed25519");
        signature.initSign(key);
        signature.update(payload);
        return (new String(payload, StandardCharsets.US_ASCII) + "\n"
                + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(signature.sign())).getBytes(StandardCharsets.US_ASCII);
    }

    public static Verified verify(PublicKey key, byte[] cookie, long now, String nonce,
                                  String serverHash, String username) {
        // The 400-byte cap bounds the parsing work before any decoding happens.
        if (key == null || cookie == null || cookie.length > 400) return null;
        try {
            String text = new String(cookie, StandardCharsets.US_ASCII);
            // Re-encoding catches non-ASCII bytes, which the decoder would otherwise have replaced
            // silently.
            if (!Arrays.equals(cookie, text.getBytes(StandardCharsets.US_ASCII))) return null;
            // The -1 limit keeps trailing empty fields, so a cookie with extra or missing lines
            // fails the count of seven.
            String[] fields = text.split("\n", -1);
            if (fields.length != 7 || !fields[0].equals("ValvaTra/Xbox/v1")) return null;
            long expires = Long.parseLong(fields[2]);
            // Expiry must lie in the range (now, now + LIFETIME]; the string check rejects forms
            // such as "+5" or "05" that parse to the same number.
            if (expires <= now || expires > Math.addExact(now, LIFETIME)
                    || !fields[2].equals(Long.toString(expires))) return null;
            // The payload is rebuilt from the caller's nonce, server hash and username, so a
            // cookie made for another challenge fails the prefix comparison.
            byte[] payload = message(fields[1], expires, nonce, serverHash, username);
            byte[] prefix = String.join("\n", Arrays.copyOf(fields, 6))
                    .getBytes(StandardCharsets.US_ASCII);
            // An Ed25519 signature is 64 bytes, which unpadded URL-safe Base64 writes as exactly
            // 86 characters.
            if (!Arrays.equals(payload, prefix) || !fields[6].matches("[A-Za-z0-9_-]{86}")) {
                return null;
            }
            Signature signature = Signature.getInstance("Ed25519");
            signature.initVerify(key);
            signature.update(payload);
            return signature.verify(Base64.getUrlDecoder().decode(fields[6]))
                    ? new Verified(fields[1], expires) : null;
        } catch (GeneralSecurityException | IllegalArgumentException | ArithmeticException e) {
            return null;
        }
    }
}
