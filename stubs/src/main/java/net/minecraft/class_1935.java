// Stand-in for Minecraft 1.21.4's ItemConvertible (net.minecraft.item.ItemConvertible), written for this mod's calls.
package net.minecraft;

public interface class_1935 {
    class_1792 method_8389();
}
