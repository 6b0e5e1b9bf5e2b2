// Stand-in for Minecraft 1.21.4's Enchantments (net.minecraft.enchantment.Enchantments), written for this mod's calls; it also
// fills the (in Minecraft, data-driven) enchantment registry that class_5455 hands out.
package net.minecraft;

public final class class_1893 {
    public static final class_5321<class_1887> field_9111 = class_5321.method_29179(class_7924.field_41265, class_2960.method_60656("protection"));

    static {
        class_2378.method_39197(new class_2378<>(class_7924.field_41265), field_9111, new class_1887(stack -> {
            class_10192 equippable = stack.method_57824(class_9334.field_54196);
            return equippable != null && equippable.comp_3174().method_46643();
        }));
    }

    private class_1893() {}
}
