// Stand-in for Minecraft 1.21.4's NbtDouble (net.minecraft.nbt.NbtDouble), written for this mod's calls.
package net.minecraft;

public record class_2489(double value) implements class_2514 {
    public byte method_10711() { return 6; }
    public Number method_10702() { return value; }
    public String toString() { return value + "d"; }
}
