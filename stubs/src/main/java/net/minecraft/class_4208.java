// Stand-in for Minecraft 1.21.4's GlobalPos (net.minecraft.util.math.GlobalPos), written for this mod's calls.
package net.minecraft;

public record class_4208(class_5321<class_1937> comp_2207, class_2338 comp_2208) {
}
