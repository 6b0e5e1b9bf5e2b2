// Stand-in for Minecraft 1.21.4's CommandRegistryAccess (net.minecraft.command.CommandRegistryAccess), written for this mod's calls.
package net.minecraft;

public interface class_7157 {
}
