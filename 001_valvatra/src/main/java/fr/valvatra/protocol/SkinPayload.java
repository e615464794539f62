/*
 * Custom network payload that carries a player's UUID, a slim-arm flag and skin PNG bytes under
 * the valvatra:skin_v1 id. The codec writes the fields in order and reads the array back capped at
 * 65,536 bytes. The compact constructor enforces the same cap, so an oversized skin fails both
 * when it is built and when it is decoded.
 */
package fr.valvatra.protocol;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SkinPayload(UUID player, boolean slim, byte[] png) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<SkinPayload> TYPE =
		new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("valvatra", "skin_v1"));

	public static final StreamCodec<FriendlyByteBuf, SkinPayload> CODEC = CustomPacketPayload.codec(
		(value, buffer) -> {
			buffer.writeUUID(value.player);
			buffer.writeBoolean(value.slim);
			buffer.writeByteArray(value.png);
		},
		buffer -> new SkinPayload(buffer.readUUID(), buffer.readBoolean(), buffer.readByteArray(65_536))
	);

	public SkinPayload {
		if (png.length > 65_536) throw new IllegalArgumentException("Skin too large");
	}

	@Override
	public CustomPacketPayload.Type<SkinPayload> type() {
		return TYPE;
	}
}
