// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/** Big-endian byte buffer that grows on write; reads past the written bytes throw. */
public class FriendlyByteBuf {
  private byte[] data;
  private int readerIndex, writerIndex;

  public FriendlyByteBuf() { this(new byte[0]); }

  /** Reads the given bytes. */
  public FriendlyByteBuf(byte[] bytes) {
    // The engine's FriendlyByteBuf wraps a Netty ByteBuf; this stub copies the given array
    // instead, so later changes to that array are not seen.
    data = bytes.clone();
    writerIndex = data.length;
  }

  public int readableBytes() { return writerIndex - readerIndex; }

  /** The bytes not read yet. */
  public byte[] toByteArray() { return Arrays.copyOfRange(data, readerIndex, writerIndex); }

  private int take(int n) {
    if (n < 0 || readableBytes() < n)
      throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n + ") exceeds writerIndex(" + writerIndex + ")");
    int at = readerIndex;
    readerIndex += n;
    return at;
  }

  public FriendlyByteBuf writeByte(int b) {
    if (writerIndex == data.length) data = Arrays.copyOf(data, Math.max(16, data.length * 2));
    data[writerIndex++] = (byte) b;
    return this;
  }

  public byte readByte() { return data[take(1)]; }

  public short readUnsignedByte() { return (short) (readByte() & 0xFF); }

  public FriendlyByteBuf writeBoolean(boolean b) { return writeByte(b ? 1 : 0); }

  public boolean readBoolean() { return readByte() != 0; }

  public FriendlyByteBuf writeInt(int v) {
    for (int s = 24; s >= 0; s -= 8) writeByte(v >>> s);
    return this;
  }

  public int readInt() {
    int v = 0;
    for (int i = 0; i < 4; i++) v = v << 8 | readUnsignedByte();
    return v;
  }

  public FriendlyByteBuf writeLong(long v) {
    for (int s = 56; s >= 0; s -= 8) writeByte((int) (v >>> s));
    return this;
  }

  public long readLong() {
    long v = 0;
    for (int i = 0; i < 8; i++) v = v << 8 | readUnsignedByte();
    return v;
  }

  public FriendlyByteBuf writeVarInt(int v) {
    while ((v & ~0x7F) != 0) {
      writeByte(v & 0x7F | 0x80);
      v >>>= 7;
    }
    return writeByte(v);
  }

  public int readVarInt() {
    int v = 0;
    for (int shift = 0; ; shift += 7) {
      if (shift >= 35) throw new IllegalStateException("VarInt too big");
      byte b = readByte();
      v |= (b & 0x7F) << shift;
      if ((b & 0x80) == 0) return v;
    }
  }

  public FriendlyByteBuf writeUUID(UUID id) {
    return writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits());
  }

  public UUID readUUID() { return new UUID(readLong(), readLong()); }

  public FriendlyByteBuf writeBytes(byte[] bytes) {
    for (byte b : bytes) writeByte(b);
    return this;
  }

  public FriendlyByteBuf writeByteArray(byte[] bytes) { return writeVarInt(bytes.length).writeBytes(bytes); }

  public byte[] readByteArray(int maxLength) {
    int length = readVarInt();
    // The engine throws Netty's DecoderException here, not IllegalStateException.
    if (length > maxLength)
      throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
    int at = take(length);
    return Arrays.copyOfRange(data, at, at + length);
  }

  /** Length-prefixed UTF-8 of at most maxLength chars. */
  public FriendlyByteBuf writeUtf(String text, int maxLength) {
    // The engine throws Netty's EncoderException for both size checks, not IllegalStateException.
    if (text.length() > maxLength)
      throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    if (bytes.length > maxLength * 3)
      throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
    return writeByteArray(bytes);
  }

  public String readUtf(int maxLength) {
    int length = readVarInt();
    // The engine reports these string checks with DecoderException, not IllegalStateException.
    if (length > maxLength * 3)
      throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
    if (length < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
    int at = take(length);
    String text = new String(data, at, length, StandardCharsets.UTF_8);
    if (text.length() > maxLength)
      throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
    return text;
  }
}
