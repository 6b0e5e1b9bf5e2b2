// Stand-in for Minecraft 1.21.4's Blocks (net.minecraft.block.Blocks), written for this mod's calls.
package net.minecraft;

import java.util.function.Function;

public final class class_2246 {
    /**
     * Air is a plain block with default settings here; Minecraft's air is its own class, marked
     * replaceable, non-colliding and air.
     */
    public static final class_2248 field_10124 = register("air", class_2248::new, class_4970.class_2251.method_9637());
    public static final class_2248 field_10340 = register("stone", class_2248::new, class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F));
    public static final class_2248 field_10566 = register("dirt", class_2248::new, class_4970.class_2251.method_9637().method_9632(0.5F));
    public static final class_2248 field_10161 = register("oak_planks", class_2248::new, class_4970.class_2251.method_9637().method_9629(2.0F, 3.0F));
    public static final class_2248 field_10033 = register("glass", class_2248::new, class_4970.class_2251.method_9637().method_9632(0.3F));
    public static final class_2248 field_16328 = register("barrel", class_3708::new, class_4970.class_2251.method_9637().method_9632(2.5F));

    private class_2246() {}

    private static class_2248 register(String id, Function<class_4970.class_2251, class_2248> factory, class_4970.class_2251 settings) {
        class_5321<class_2248> key = class_5321.method_29179(class_7924.field_41254, class_2960.method_60656(id));
        return class_2378.method_39197(class_7923.field_41175, key, factory.apply(settings.method_63500(key)));
    }
}
