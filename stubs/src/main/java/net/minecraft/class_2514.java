// Stand-in for Minecraft 1.21.4's AbstractNbtNumber (net.minecraft.nbt.AbstractNbtNumber), written for this mod's calls.
package net.minecraft;

public interface class_2514 extends class_2520 {
    Number method_10702();
    default int method_10701() { return method_10702().intValue(); }
}
