// Stand-in for Minecraft 1.21.4's SoundCategory (net.minecraft.sound.SoundCategory), written for this mod's calls.
package net.minecraft;

public enum class_3419 {
    field_15245,
    field_15254
}
