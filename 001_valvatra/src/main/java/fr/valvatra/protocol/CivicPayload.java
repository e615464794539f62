/*
 * Network payload for the valvatra:civic_v1 channel that carries one JSON string, written and read
 * with a 262,144-character limit.
 */
package fr.valvatra.protocol;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CivicPayload(String json) implements CustomPacketPayload {
  public static final CustomPacketPayload.Type<CivicPayload> TYPE =
      new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("valvatra", "civic_v1"));
  public static final StreamCodec<FriendlyByteBuf, CivicPayload> CODEC =
      CustomPacketPayload.codec(
          (value, buffer) -> buffer.writeUtf(value.json, 262_144),
          buffer -> new CivicPayload(buffer.readUtf(262_144)));

  /**
   * Applies the same limit when a payload is built locally, so an oversized string fails here
   * rather than in the codec.
   */
  public CivicPayload {
    if (json.length() > 262_144) {
      throw new IllegalArgumentException("Civic payload too large");
    }
  }

  public CustomPacketPayload.Type<CivicPayload> type() {
    return TYPE;
  }
}
