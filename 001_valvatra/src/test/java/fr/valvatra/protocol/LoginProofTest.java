/*
 * Unit tests that fix the login proof formats. The shared-secret response must match a fixed
 * expected string, and proof must refuse malformed nonces and server names. A decimal number
 * string must map to an offline name and to a name-based UUID. An Ed25519-signed cookie must
 * verify only with its own key, nonce, trailing arguments and a time inside its lifetime.
 */
package fr.valvatra.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class LoginProofTest {
  private static final String SECRET = "AAOUQcKWAjlOICtPVF3QEyQEBmHSUZHGCWpkAhzeDp3";
  /**
   * The nonce is 64 lowercase characters, and the refused cases below are built from it by
   * uppercasing it and dropping one character.
   */
  private static final String NONCE = "ab".repeat(32);

  @Test
  void loginResponseIsKeyIdAndHmac() {
    // HMAC-SHA256 keyed by bytes 0..31 over "ValvaTra/login/v1\n<nonce>\nAlice\nsrv1".
    assertEquals("k1:iNSWkCGeTyBJLzoYusgqG39cm5szbqNutE_k0-UnzUo",
        new String(LoginProof.response("k1", SECRET, NONCE, "Alice", "srv1"), StandardCharsets.US_ASCII));
    // Each pair is a nonce and a server name, and proof must throw for an uppercased nonce, a
    // 63-character nonce, a blank server and a null server.
    for (String[] bad : new String[][] {{NONCE.toUpperCase(), "srv1"}, {NONCE.substring(1), "srv1"}, {NONCE, " "}, {NONCE, null}})
      assertThrows(IllegalArgumentException.class, () -> LoginProof.proof(SECRET, bad[0], "Alice", bad[1]));
  }

  @Test
  void xboxNameAndUuid() {
    assertEquals(".b10", XboxLoginProof.name("36"));
    // The expected names match a ".b" prefix followed by the value in base 36: 36 gives "10", and
    // 18446744073709551615 (2^64 − 1, the largest accepted) gives "3w5e11264sgsf".
    assertEquals(".b3w5e11264sgsf", XboxLoginProof.name("18446744073709551615"));
    // One past 2^64 − 1 is refused, as are a leading zero, zero itself, non-digits and the empty
    // string.
    for (String bad : new String[] {"18446744073709551616", "0123", "0", "12a", ""})
      assertThrows(IllegalArgumentException.class, () -> XboxLoginProof.name(bad), bad);
    // The UUID is the standard name-based UUID of "OfflinePlayer:" followed by the derived name.
    assertEquals(UUID.nameUUIDFromBytes("OfflinePlayer:.b10".getBytes(StandardCharsets.UTF_8)), XboxLoginProof.uuid("36"));
  }

  @Test
  void xboxProofVerifiesOnlyItsOwnChallenge() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("Ed25519");
    KeyPair key = generator.generateKeyPair();
    // A fixed clock value lets the lifetime edges be checked exactly, without reading the system
    // time.
    long now = 1_000_000;
    byte[] cookie = XboxLoginProof.sign(key.getPrivate(), "36", now, NONCE, "-1f", ".b10");
    assertEquals(new XboxLoginProof.Verified("36", now + XboxLoginProof.LIFETIME),
        XboxLoginProof.verify(key.getPublic(), cookie, now + 1, NONCE, "-1f", ".b10"));

    assertNull(XboxLoginProof.verify(generator.generateKeyPair().getPublic(), cookie, now, NONCE, "-1f", ".b10"));
    assertNull(XboxLoginProof.verify(key.getPublic(), cookie, now, "cd".repeat(32), "-1f", ".b10"));
    assertNull(XboxLoginProof.verify(key.getPublic(), cookie, now, NONCE, "2f", ".b10"));
    // Expiry is exclusive: at exactly now + LIFETIME the cookie is refused, and so is a time
    // before it was signed.
    assertNull(XboxLoginProof.verify(key.getPublic(), cookie, now + XboxLoginProof.LIFETIME, NONCE, "-1f", ".b10"));
    assertNull(XboxLoginProof.verify(key.getPublic(), cookie, now - 1, NONCE, "-1f", ".b10"));
    byte[] tampered = cookie.clone();
    // The signature starts right after the last newline, so changing its first character must
    // break verification.
    int signature = new String(cookie, StandardCharsets.US_ASCII).lastIndexOf('\n') + 1;
    tampered[signature] = (byte) (tampered[signature] == 'A' ? 'B' : 'A');
    assertNull(XboxLoginProof.verify(key.getPublic(), tampered, now, NONCE, "-1f", ".b10"));
    assertNull(XboxLoginProof.verify(key.getPublic(), Arrays.copyOf(cookie, cookie.length + 1), now, NONCE, "-1f", ".b10"));
    assertNull(XboxLoginProof.verify(key.getPublic(), new byte[401], now, NONCE, "-1f", ".b10"));
    // sign refuses a name that differs from name("36"), here ".b11" instead of ".b10".
    assertThrows(IllegalArgumentException.class,
        () -> XboxLoginProof.sign(key.getPrivate(), "36", now, NONCE, "-1f", ".b11"));
  }
}
