// Stand-in for Minecraft 1.21.4's StatusEffect (net.minecraft.entity.effect.StatusEffect), written for this mod's calls.
package net.minecraft;

public class class_1291 {
}
