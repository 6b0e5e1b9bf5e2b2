// Stand-in for Minecraft 1.21.4's Arm (net.minecraft.util.Arm), written for this mod's calls.
package net.minecraft;

public enum class_1306 {
    field_6182,
    field_6183
}
