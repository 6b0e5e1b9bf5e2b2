// Stand-in for Minecraft 1.21.4's Potions (net.minecraft.potion.Potions), written for this mod's calls (vanilla effects).
package net.minecraft;

public final class class_1847 {
    public static final class_6880<class_1842> field_8991 = register("water");
    public static final class_6880<class_1842> field_8963 = register("healing", new class_1293(class_1294.field_5915, 1));
    public static final class_6880<class_1842> field_9004 = register("harming", new class_1293(class_1294.field_5921, 1));
    public static final class_6880<class_1842> field_8986 = register("regeneration", new class_1293(class_1294.field_5924, 900));
    public static final class_6880<class_1842> field_8978 = register("strength", new class_1293(class_1294.field_5910, 3600));
    public static final class_6880<class_1842> field_8982 = register("poison", new class_1293(class_1294.field_5899, 900));

    private class_1847() {}

    private static class_6880<class_1842> register(String id, class_1293... effects) {
        return class_2378.method_47985(class_7923.field_41179, class_2960.method_60656(id), new class_1842(id, effects));
    }
}
