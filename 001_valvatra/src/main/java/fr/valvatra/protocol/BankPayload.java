/*
 * Network payload for the valvatra:bank_v1 channel, carrying a session id, coin, pending and
 * active-seconds counters, a block position and a cents value. CODEC sends encoding to write and
 * decoding to read, which must keep the same field order. read also rejects out-of-range values
 * before the payload is used.
 */
package fr.valvatra.protocol;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record BankPayload(
    UUID session,
    long coins,
    long pending,
    long activeSeconds,
    int x,
    int y,
    int z,
    int cents)
    implements CustomPacketPayload {
  /**
   * Shorter form that leaves cents at 0.
   */
  public BankPayload(
      UUID session, long coins, long pending, long activeSeconds, int x, int y, int z) {
    this(session, coins, pending, activeSeconds, x, y, z, 0);
  }

  public static final CustomPacketPayload.Type<BankPayload> TYPE =
      new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("valvatra", "bank_v1"));
  public static final StreamCodec<FriendlyByteBuf, BankPayload> CODEC =
      CustomPacketPayload.codec(
          (value, buffer) -> value.write(buffer), buffer -> BankPayload.read(buffer));

  private void write(FriendlyByteBuf b) {
    b.writeUUID(session);
    b.writeLong(coins);
    b.writeLong(pending);
    b.writeLong(activeSeconds);
    b.writeInt(x);
    b.writeInt(y);
    b.writeInt(z);
    // Only the low byte is sent. read takes it back as unsigned (0 to 255), so values above 99 are
    // caught there.
    b.writeByte(cents);
  }

  private static BankPayload read(FriendlyByteBuf b) {
    BankPayload data =
        new BankPayload(
            b.readUUID(),
            b.readLong(),
            b.readLong(),
            b.readLong(),
            b.readInt(),
            b.readInt(),
            b.readInt(),
            b.readUnsignedByte());
    // Rejects cents above 99, negative coins, pending or active seconds, and pending above 10000.
    // The exception aborts decoding of the packet.
    if (data.cents > 99 || data.coins < 0 || data.pending < 0 || data.pending > 10000
        || data.activeSeconds < 0)
      throw new IllegalArgumentException("Données bancaires invalides");
    return data;
  }

  public CustomPacketPayload.Type<BankPayload> type() {
    return TYPE;
  }
}
