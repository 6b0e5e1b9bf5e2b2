// Stand-in for Minecraft 1.21.4's Position (net.minecraft.util.math.Position), written for this mod's calls.
package net.minecraft;

public interface class_2374 {
    double method_10216();
    double method_10214();
    double method_10215();
}
