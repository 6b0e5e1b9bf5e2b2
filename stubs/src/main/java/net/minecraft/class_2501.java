// Stand-in for Minecraft 1.21.4's NbtLongArray (net.minecraft.nbt.NbtLongArray), written for this mod's calls.
package net.minecraft;

import java.util.Arrays;

public final class class_2501 implements class_2520 {
    private final long[] value;

    public class_2501(long[] value) { this.value = value; }

    public long[] method_10615() { return value; }
    public byte method_10711() { return 12; }
    public class_2501 method_10707() { return new class_2501(value.clone()); }
    public boolean equals(Object o) { return o instanceof class_2501 a && Arrays.equals(a.value, value); }
    public int hashCode() { return Arrays.hashCode(value); }
    /**
     * Elements print without Minecraft's L suffix: [L;1,2] rather than [L;1L,2L].
     */
    public String toString() { return "[L;" + Arrays.toString(value).replaceAll("[\\[\\] ]", "") + "]"; }
}
