// Stand-in for Minecraft 1.21.4's NbtIo (net.minecraft.nbt.NbtIo), written for this mod's calls: real binary NBT, GZIP'd.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class class_2507 {
    private class_2507() {}

    public static void method_30613(class_2487 nbt, Path path) throws IOException {
        if (path.getParent() != null) Files.createDirectories(path.getParent());
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) {
            out.writeByte(10);
            out.writeUTF("");
            write(nbt, out);
        }
    }

    /**
     * Only the depth check in read limits input here; Minecraft's compressed read also takes a
     * size tracker that caps the bytes read.
     */
    public static class_2487 method_30613(Path path) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
            if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
            in.readUTF();
            return (class_2487) read((byte) 10, in, 0);
        }
    }

    static void write(class_2520 element, DataOutput out) throws IOException {
        switch (element) {
            case class_2481 b -> out.writeByte(b.value());
            case class_2497 i -> out.writeInt(i.value());
            case class_2503 l -> out.writeLong(l.value());
            case class_2489 d -> out.writeDouble(d.value());
            case class_2519 s -> out.writeUTF(s.value());
            case class_2495 a -> {
                out.writeInt(a.method_10588().length);
                for (int v : a.method_10588()) out.writeInt(v);
            }
            case class_2501 a -> {
                out.writeInt(a.method_10615().length);
                for (long v : a.method_10615()) out.writeLong(v);
            }
            case class_2499 list -> {
                out.writeByte(list.method_10601());
                out.writeInt(list.size());
                for (class_2520 e : list) write(e, out);
            }
            case class_2487 c -> {
                for (String key : c.method_10541()) {
                    class_2520 e = c.method_10580(key);
                    out.writeByte(e.method_10711());
                    out.writeUTF(key);
                    write(e, out);
                }
                out.writeByte(0);
            }
            default -> throw new IOException("Unsupported tag " + element);
        }
    }

    static class_2520 read(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity");
        switch (type) {
            case 1: return new class_2481(in.readByte());
            case 3: return new class_2497(in.readInt());
            case 4: return new class_2503(in.readLong());
            case 6: return new class_2489(in.readDouble());
            case 8: return new class_2519(in.readUTF());
            case 11: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new class_2495(a);
            }
            case 12: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new class_2501(a);
            }
            case 9: {
                byte held = in.readByte();
                int size = in.readInt();
                class_2499 list = new class_2499();
                for (int i = 0; i < size; i++) list.add(read(held, in, depth + 1));
                return list;
            }
            case 10: {
                class_2487 c = new class_2487();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    c.method_10566(key, read(t, in, depth + 1));
                }
                return c;
            }
            // Tag types 2 (short), 5 (float) and 7 (byte array) end up here and throw, while
            // Minecraft reads them.
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
