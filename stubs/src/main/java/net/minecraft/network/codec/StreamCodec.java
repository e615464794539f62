// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> extends StreamDecoder<B, V> {
  void encode(B buffer, V value);

  static <B, V> StreamCodec<B, V> ofMember(StreamMemberEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
    return new StreamCodec<>() {
      @Override public V decode(B buffer) { return decoder.decode(buffer); }

      @Override public void encode(B buffer, V value) { encoder.encode(value, buffer); }
    };
  }
}
