// Stand-in for Minecraft 1.21.4's TextRenderer (net.minecraft.client.font.TextRenderer), written for this mod's calls.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;

    /** Width in pixels; the stand-in font is 6 pixels a character. */
    public int method_1727(String text) { return text.length() * 6; }

    public int method_27525(class_2561 text) { return method_1727(text.getString()); }
}
