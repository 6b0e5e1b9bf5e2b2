// Stand-in for Minecraft 1.21.4's NbtInt (net.minecraft.nbt.NbtInt), written for this mod's calls.
package net.minecraft;

public record class_2497(int value) implements class_2514 {
    public byte method_10711() { return 3; }
    public Number method_10702() { return value; }
    public String toString() { return value + ""; }
}
