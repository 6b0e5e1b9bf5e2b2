// Stand-in for Minecraft 1.21.4's DrawContext (net.minecraft.client.gui.DrawContext), written for this mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** Stand-in: one thing drawn; kind is "text", "fill", "sprite", "texture" or "blur". */
    public record Drawn(String kind, String text, int x1, int y1, int x2, int y2, int color) {
        @Override
        public String toString() { return String.format("%s \"%s\" %d,%d..%d,%d #%08X", kind, text, x1, y1, x2, y2, color); }
    }

    private final List<Drawn> drawn = new ArrayList<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Drawn("fill", "", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color));
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        String string = text.getString();
        int width = textRenderer.method_1727(string);
        drawn.add(new Drawn("text", string, x, y, x + width, y + textRenderer.field_2000, color));
        return x + width + (shadow ? 1 : 0);
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return method_51439(textRenderer, text, x, y, color, true);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_27535(textRenderer, text, centerX - textRenderer.method_27525(text) / 2, y, color);
    }

    /** Records a GUI sprite ("sprite"), a whole texture ("texture") or a blur pass ("blur"). */
    public void image(String kind, class_2960 id, int x, int y, int width, int height) {
        drawn.add(new Drawn(kind, id == null ? "" : id.toString(), x, y, x + width, y + height, -1));
    }

    /** Stand-in: everything drawn, in order. */
    public List<Drawn> drawn() { return List.copyOf(drawn); }

    /** Stand-in: the strings of every text drawn, in order. */
    public List<String> texts() { return drawn.stream().filter(d -> d.kind().equals("text")).map(Drawn::text).toList(); }
}
