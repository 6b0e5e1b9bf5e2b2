// Stand-in for Minecraft 1.21.4's EntityAttributes (net.minecraft.entity.attribute.EntityAttributes), written for this mod's calls.
package net.minecraft;

/**
 * Only these eight attributes exist in this stub, while the game registers many more, such as luck
 * and gravity.
 */
public final class class_5134 {
    public static final class_6880<class_1320> field_23716 = register("max_health", 20.0, 1.0, 1024.0);
    public static final class_6880<class_1320> field_23717 = register("follow_range", 32.0, 0.0, 2048.0);
    public static final class_6880<class_1320> field_23718 = register("knockback_resistance", 0.0, 0.0, 1.0);
    public static final class_6880<class_1320> field_23719 = register("movement_speed", 0.7, 0.0, 1024.0);
    public static final class_6880<class_1320> field_23721 = register("attack_damage", 2.0, 0.0, 2048.0);
    public static final class_6880<class_1320> field_23723 = register("attack_speed", 4.0, 0.0, 1024.0);
    public static final class_6880<class_1320> field_23724 = register("armor", 0.0, 0.0, 30.0);
    public static final class_6880<class_1320> field_23725 = register("armor_toughness", 0.0, 0.0, 20.0);

    private class_5134() {}

    private static class_6880<class_1320> register(String id, double fallback, double min, double max) {
        return class_2378.method_47985(class_7923.field_41190, class_2960.method_60656(id), new class_1320("attribute.name." + id, fallback, min, max));
    }
}
