// Stand-in for Minecraft 1.21.4's StatusEffects (net.minecraft.entity.effect.StatusEffects), written for this mod's calls.
package net.minecraft;

public final class class_1294 {
    public static final class_6880<class_1291> field_5910 = register("strength");
    public static final class_6880<class_1291> field_5924 = register("regeneration");
    public static final class_6880<class_1291> field_5899 = register("poison");

    private class_1294() {}

    private static class_6880<class_1291> register(String id) {
        // Each effect is a bare instance, with no category or colour as in the game's
        // StatusEffects.
        return class_2378.method_47985(class_7923.field_41174, class_2960.method_60656(id), new class_1291());
    }
}
