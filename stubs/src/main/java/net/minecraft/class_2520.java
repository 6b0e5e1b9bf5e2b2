// Stand-in for Minecraft 1.21.4's NbtElement (net.minecraft.nbt.NbtElement), written for this mod's calls.
package net.minecraft;

public interface class_2520 {
    byte method_10711();

    default class_2520 method_10707() { return this; }

    default String method_10714() { return toString(); }
}
