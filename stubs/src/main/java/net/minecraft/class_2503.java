// Stand-in for Minecraft 1.21.4's NbtLong (net.minecraft.nbt.NbtLong), written for this mod's calls.
package net.minecraft;

public record class_2503(long value) implements class_2514 {
    public byte method_10711() { return 4; }
    public Number method_10702() { return value; }
    public String toString() { return value + "L"; }
}
