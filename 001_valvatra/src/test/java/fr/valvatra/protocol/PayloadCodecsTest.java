/*
 * Round-trip tests for the bank, civic and skin payload codecs. Each limit is checked both where a
 * record is built and where raw bytes are decoded.
 */
package fr.valvatra.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.junit.jupiter.api.Test;

class PayloadCodecsTest {
  private static final UUID ID = UUID.fromString("123e4567-e89b-12d3-a456-426614174000");

  /**
   * Encodes and decodes through one buffer and asserts nothing is left over, so encoder and
   * decoder must consume exactly the same bytes.
   */
  private static <T> T trip(StreamCodec<FriendlyByteBuf, T> codec, T value) {
    FriendlyByteBuf buffer = new FriendlyByteBuf();
    codec.encode(buffer, value);
    T read = codec.decode(buffer);
    assertEquals(0, buffer.readableBytes());
    return read;
  }

  @Test
  void bankRoundTripAndRangeChecks() {
    BankPayload bank = new BankPayload(ID, 1_234_567L, 10_000L, 3_600L, -12, 64, 300, 99);
    assertEquals(bank, trip(BankPayload.CODEC, bank));
    // With the seven-argument constructor, cents reads back as 0.
    assertEquals(0, trip(BankPayload.CODEC, new BankPayload(ID, 0, 0, 0, 0, 0, 0)).cents());
    // These records build without error and are refused only by the codec: cents 100, a negative
    // first amount, a second amount outside 0..10_000, and a negative third amount.
    BankPayload[] refused = {
      new BankPayload(ID, 1, 0, 0, 0, 0, 0, 100), new BankPayload(ID, -1, 0, 0, 0, 0, 0, 0),
      new BankPayload(ID, 1, -1, 0, 0, 0, 0, 0), new BankPayload(ID, 1, 10_001, 0, 0, 0, 0, 0),
      new BankPayload(ID, 1, 0, -1, 0, 0, 0, 0),
    };
    for (BankPayload bad : refused) {
      var e = assertThrows(IllegalArgumentException.class, () -> trip(BankPayload.CODEC, bad));
      assertEquals("Données bancaires invalides", e.getMessage());
    }
  }

  @Test
  void civicRoundTripAndSizeLimit() {
    CivicPayload civic = new CivicPayload("{\"mode\":\"bank\",\"texte\":\"Hôtel · Œuf\"}");
    assertEquals(civic, trip(CivicPayload.CODEC, civic));
    // 262_145 is one character over 262_144, so the constructor throws.
    String big = "x".repeat(262_145);
    assertThrows(IllegalArgumentException.class, () -> new CivicPayload(big));
    // Writing the string directly with a larger cap bypasses the constructor, so decode must
    // enforce the limit itself.
    FriendlyByteBuf buffer = new FriendlyByteBuf().writeUtf(big, 300_000);
    assertThrows(RuntimeException.class, () -> CivicPayload.CODEC.decode(buffer));
  }

  @Test
  void skinRoundTripAndSizeLimit() {
    // Exactly 65_536 bytes is accepted, while 65_537 is refused by the constructor and, when
    // written raw, by decode.
    byte[] png = new byte[65_536];
    png[0] = (byte) 0x89;
    SkinPayload skin = trip(SkinPayload.CODEC, new SkinPayload(ID, true, png));
    assertEquals(ID, skin.player());
    assertTrue(skin.slim());
    assertArrayEquals(png, skin.png());
    assertThrows(IllegalArgumentException.class, () -> new SkinPayload(ID, false, new byte[65_537]));
    FriendlyByteBuf buffer = new FriendlyByteBuf().writeUUID(ID).writeBoolean(false).writeByteArray(new byte[65_537]);
    assertThrows(RuntimeException.class, () -> SkinPayload.CODEC.decode(buffer));
  }
}
