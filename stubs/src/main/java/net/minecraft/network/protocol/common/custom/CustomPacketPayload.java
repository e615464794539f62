// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamMemberEncoder;
import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
  Type<? extends CustomPacketPayload> type();

  static <B, T extends CustomPacketPayload> StreamCodec<B, T> codec(StreamMemberEncoder<B, T> encoder, StreamDecoder<B, T> decoder) {
    return StreamCodec.ofMember(encoder, decoder);
  }

  record Type<T extends CustomPacketPayload>(Identifier id) {}
}
