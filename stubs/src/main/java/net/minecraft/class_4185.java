// Stand-in for Minecraft 1.21.4's ButtonWidget (net.minecraft.client.gui.widget.ButtonWidget), written for this mod's calls.
package net.minecraft;

public class class_4185 implements class_364, class_4068 {
    private static final class_2960 TEXTURE = class_2960.method_60654("widget/button");
    private final class_2561 message;
    private final class_4241 onPress;
    public final int x, y, width, height;

    protected class_4185(class_2561 message, class_4241 onPress, int x, int y, int width, int height) {
        this.message = message;
        this.onPress = onPress;
        this.x = x; this.y = y; this.width = width; this.height = height;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // The same sprite is drawn in every state; Minecraft switches to highlighted and disabled
        // button sprites.
        context.image("sprite", TEXTURE, x, y, width, height);
        class_327 textRenderer = class_310.method_1551().field_1772;
        context.method_27534(textRenderer, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    /** A left click inside the button's box runs its action. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // No click sound is played and there is no active or visible check, unlike Minecraft.
        if (button != 0 || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) { return false; }
        onPress.onPress(this);
        return true;
    }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        public class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x; this.y = y; this.width = width; this.height = height;
            return this;
        }

        public class_4185 method_46431() { return new class_4185(message, onPress, x, y, width, height); }
    }
}
