// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
  void encode(T value, O output);
}
