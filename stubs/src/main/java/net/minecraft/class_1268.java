// Stand-in for Minecraft 1.21.4's Hand (net.minecraft.util.Hand), written for this mod's calls.
package net.minecraft;

public enum class_1268 {
    field_5808,
    field_5810
}
