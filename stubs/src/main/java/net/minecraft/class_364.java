// Stand-in for Minecraft 1.21.4's Element (net.minecraft.client.gui.Element), written for this mod's calls.
package net.minecraft;

public interface class_364 {
    /** mouseClicked(mouseX, mouseY, button): true when the element took the click. */
    default boolean method_25402(double mouseX, double mouseY, int button) { return false; }
}
