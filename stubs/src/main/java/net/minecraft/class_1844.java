// Stand-in for Minecraft 1.21.4's PotionContentsComponent (net.minecraft.component.type.PotionContentsComponent),
// written for this mod's calls (the potion only: no custom effects, colour or name).
package net.minecraft;

import java.util.Optional;

public record class_1844(Optional<class_6880<class_1842>> comp_2378) {
    public static final class_1844 field_49274 = new class_1844(Optional.empty());

    public static class_1799 method_57400(class_1792 item, class_6880<class_1842> potion) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49651, new class_1844(Optional.of(potion)));
        return stack;
    }

    public boolean method_57401(class_6880<class_1842> potion) {
        return comp_2378.isPresent() && comp_2378.get().equals(potion);
    }

    class_2520 toNbt() {
        class_2487 nbt = new class_2487();
        comp_2378.ifPresent(p -> nbt.method_10582("potion", p.method_55840()));
        return nbt;
    }

    static class_1844 fromNbt(class_2520 element) {
        String id = ((class_2487) element).method_10558("potion");
        return new class_1844(id.isEmpty() ? Optional.empty() : class_7923.field_41179.method_10223(class_2960.method_60654(id)).map(p -> p));
    }
}
