// Stand-in for Minecraft 1.21.4's Potion (net.minecraft.potion.Potion), written for this mod's calls.
package net.minecraft;

public class class_1842 {
    private final String baseName;

    public class_1842(String baseName) {
        this.baseName = baseName;
    }

    @Override
    public String toString() { return "Potion{" + baseName + "}"; }
}
