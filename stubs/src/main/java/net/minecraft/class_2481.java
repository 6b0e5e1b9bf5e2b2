// Stand-in for Minecraft 1.21.4's NbtByte (net.minecraft.nbt.NbtByte), written for this mod's calls.
package net.minecraft;

public record class_2481(byte value) implements class_2514 {
    public byte method_10711() { return 1; }
    public Number method_10702() { return value; }
    public String toString() { return value + "b"; }
}
