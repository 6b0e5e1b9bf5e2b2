// Stand-in for Minecraft 1.21.4's PacketByteBuf (net.minecraft.network.PacketByteBuf), written for this mod's calls:
// a growable byte array with Minecraft's VarInt/VarLong/String/UUID encodings.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class class_2540 {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public int readableBytes() { return writerIndex - readerIndex; }

    public class_2540 writeByte(int value) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("No bytes left to read (index " + readerIndex + ")");
        return data[readerIndex++];
    }

    public class_2540 writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) writeByte((int) (value >> shift));
        return this;
    }

    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) value = value << 8 | readByte() & 0xFF;
        return value;
    }

    public class_2540 method_10804(int value) { return method_10791(value & 0xFFFFFFFFL); }

    public int method_10816() { return (int) readVar(5); }

    public class_2540 method_10791(long value) {
        for (; (value & -128L) != 0L; value >>>= 7) writeByte((int) (value & 127L) | 128);
        return writeByte((int) value);
    }

    public long method_10792() { return readVar(10); }

    private long readVar(int maxBytes) {
        long value = 0;
        for (int size = 0; ; size++) {
            if (size >= maxBytes) throw new IllegalStateException(maxBytes == 5 ? "VarInt too big" : "VarLong too big");
            byte b = readByte();
            value |= (long) (b & 127) << size * 7;
            if ((b & 128) == 0) return value;
        }
    }

    public class_2540 method_10788(String string, int maxLength) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        // Oversized strings throw IllegalArgumentException here, where Minecraft throws Netty's
        // EncoderException.
        if (string.length() > maxLength || bytes.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + string.length() + " characters, max " + maxLength + ")");
        }
        method_10804(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }

    public String method_10800(int maxLength) {
        int length = method_10816();
        // A negative or over-long length throws IllegalStateException here and in the check below,
        // where Minecraft throws Netty's DecoderException.
        if (length < 0 || length > maxLength * 3 || length > readableBytes()) {
            throw new IllegalStateException("The received encoded string buffer length is not allowed (" + length + " > " + maxLength * 3 + ")");
        }
        String string = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        if (string.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + string.length() + " > " + maxLength + ")");
        }
        return string;
    }

    public class_2540 method_10797(UUID uuid) { return writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits()); }

    public UUID method_10790() { return new UUID(readLong(), readLong()); }
}
