// Stand-in for Minecraft 1.21.4's Screen (net.minecraft.client.gui.screen.Screen), written for this mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_364, class_4068 {
    private static final class_2960 PANORAMA = class_2960.method_60654("textures/gui/title/background/panorama_0.png");
    private static final class_2960 MENU_BACKGROUND = class_2960.method_60654("textures/gui/menu_background.png");
    private static final class_2960 INWORLD_MENU_BACKGROUND = class_2960.method_60654("textures/gui/inworld_menu_background.png");
    protected final class_2561 field_22785;
    public int field_22789, field_22790; // width, height
    protected class_310 field_22787;
    protected class_327 field_22793;
    private final List<class_4068> drawables = new ArrayList<>();

    protected class_437(class_2561 title) { field_22785 = title; }

    /** init(client, width, height): clears the widgets and calls init(). */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width; field_22790 = height;
        drawables.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_364 & class_4068> T method_37063(T drawableElement) {
        drawables.add(drawableElement);
        return drawableElement;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        method_25420(context, mouseX, mouseY, deltaTicks);
        for (class_4068 drawable : drawables) { drawable.method_25394(context, mouseX, mouseY, deltaTicks); }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_4068 drawable : drawables) {
            if (drawable instanceof class_364 child && child.method_25402(mouseX, mouseY, button)) { return true; }
        }
        return false;
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // With no world loaded this draws panorama_0 as one flat image, where Minecraft renders
        // the rotating panorama cube map.
        if (field_22787.field_1687 == null) { context.image("texture", PANORAMA, 0, 0, field_22789, field_22790); }
        context.image("blur", null, 0, 0, field_22789, field_22790);
        context.image("texture", field_22787.field_1687 == null ? MENU_BACKGROUND : INWORLD_MENU_BACKGROUND, 0, 0, field_22789, field_22790);
    }

    public void method_25419() { field_22787.method_1507(null); }

    public boolean method_25421() { return true; }
}
