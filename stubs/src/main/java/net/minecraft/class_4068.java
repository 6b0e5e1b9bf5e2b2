// Stand-in for Minecraft 1.21.4's Drawable (net.minecraft.client.gui.Drawable), written for this mod's calls.
package net.minecraft;

@FunctionalInterface
public interface class_4068 {
    void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks);
}
