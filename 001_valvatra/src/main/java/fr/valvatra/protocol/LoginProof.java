/*
 * Builds an HMAC-SHA256 login proof keyed with the base64url-decoded enrollment secret. The signed
 * text joins a fixed version line, the nonce, the player and the server id with newlines. The
 * nonce must be 64 lowercase hex characters and the server id must be present and not blank.
 */
package fr.valvatra.protocol;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class LoginProof {
	private LoginProof() {}

	public static byte[] proof(String enrollmentSecret, String nonce, String player, String serverId) {
		// Bind the signature to one challenge, one player and one server/channel.
		if (!nonce.matches("[0-9a-f]{64}") || serverId == null || serverId.isBlank()) throw new IllegalArgumentException("Invalid challenge");
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(Base64.getUrlDecoder().decode(enrollmentSecret), "HmacSHA256"));
			return mac.doFinal(("ValvaTra/login/v1\n" + nonce + "\n" + player + "\n" + serverId).getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException ex) {
			// Checked crypto failures become unchecked. A malformed secret fails earlier, with
			// IllegalArgumentException from the decoder.
			throw new IllegalStateException(ex);
		}
	}

	/** Plain `<key-id>:<base64url-proof>` response. */
	public static byte[] response(String keyId, String enrollmentSecret, String nonce, String player, String serverId) {
		return (keyId + ':' + Base64.getUrlEncoder().withoutPadding().encodeToString(proof(enrollmentSecret, nonce, player, serverId))).getBytes(StandardCharsets.US_ASCII);
	}
}
