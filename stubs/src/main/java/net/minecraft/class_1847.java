// Stand-in for Minecraft 1.21.4's Potions (net.minecraft.potion.Potions), written for this mod's calls (vanilla effects).
package net.minecraft;

public final class class_1847 {
    /**
     * Only these five potions are registered here; Minecraft registers many more.
     */
    public static final class_6880<class_1842> field_8963 = register("healing");
    public static final class_6880<class_1842> field_9004 = register("harming");
    public static final class_6880<class_1842> field_8986 = register("regeneration");
    public static final class_6880<class_1842> field_8978 = register("strength");
    public static final class_6880<class_1842> field_8982 = register("poison");

    private class_1847() {}

    private static class_6880<class_1842> register(String id) {
        return class_2378.method_47985(class_7923.field_41179, class_2960.method_60656(id), new class_1842(id));
    }
}
