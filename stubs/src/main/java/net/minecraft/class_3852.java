// Stand-in for Minecraft 1.21.4's VillagerProfession (net.minecraft.village.VillagerProfession), written for this mod's calls.
package net.minecraft;

public final class class_3852 {
    public static final class_3852 field_17051 = register("none");
    public static final class_3852 field_17052 = register("armorer");
    public static final class_3852 field_17054 = register("cleric");
    public static final class_3852 field_17056 = register("farmer");
    public static final class_3852 field_17058 = register("fletcher");
    public static final class_3852 field_17060 = register("librarian");
    public static final class_3852 field_17063 = register("toolsmith");
    public static final class_3852 field_17064 = register("weaponsmith");
    /**
     * Only the name is kept; the workstation, gatherable items and work sound that Minecraft's
     * profession carries are absent.
     */
    private final String name;

    private class_3852(String name) { this.name = name; }

    private static class_3852 register(String name) {
        return class_2378.method_10230(class_7923.field_41195, class_2960.method_60654(name), new class_3852(name));
    }

    @Override
    public String toString() { return name; }
}
