// Stand-in for Minecraft 1.21.4's MathHelper (net.minecraft.util.math.MathHelper), written for this mod's calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    /**
     * Exact Math.sin here; Minecraft reads a lookup table.
     */
    public static float method_15374(float value) { return (float) Math.sin(value); }
    public static float method_15363(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
}
