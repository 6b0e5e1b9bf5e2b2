// Stand-in for Minecraft 1.21.4's Element (net.minecraft.client.gui.Element), written for this mod's calls.
package net.minecraft;

public interface class_364 {
}
