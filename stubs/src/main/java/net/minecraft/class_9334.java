// Stand-in for Minecraft 1.21.4's DataComponentTypes (net.minecraft.component.DataComponentTypes), written for this mod's calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class class_9334 {
    static final Map<String, class_9331<?>> BY_ID = new HashMap<>();
    public static final class_9331<class_9279> field_49628 = type("custom_data", c -> c.method_57461(), (e, r) -> class_9279.method_57456((class_2487) e));
    public static final class_9331<Integer> field_50071 = intType("max_stack_size");
    public static final class_9331<Integer> field_50072 = intType("max_damage");
    public static final class_9331<Integer> field_49629 = intType("damage");
    /**
     * The real custom name type keeps the text's styling and structure, while this one saves only
     * its plain string.
     */
    public static final class_9331<class_2561> field_49631 = type("custom_name", t -> new class_2519(t.getString()), (e, r) -> class_2561.method_43470(e.method_10714()));
    public static final class_9331<class_9304> field_49633 = type("enchantments", class_9304::toNbt, class_9304::fromNbt);
    /**
     * The real attribute modifier and equippable types are saved with items, but here a null
     * encoder and decoder leave them unsaved.
     */
    public static final class_9331<class_9285> field_49636 = type("attribute_modifiers", null, null);
    public static final class_9331<class_1844> field_49651 = type("potion_contents", class_1844::toNbt, (e, r) -> class_1844.fromNbt(e));
    public static final class_9331<class_10192> field_54196 = type("equippable", null, null);

    private class_9334() {}

    private static class_9331<Integer> intType(String id) {
        return type(id, class_2497::new, (e, r) -> ((class_2514) e).method_10701());
    }

    private static <T> class_9331<T> type(String id, Function<T, class_2520> encoder, BiFunction<class_2520, class_7225.class_7874, T> decoder) {
        class_9331<T> type = new class_9331<>(class_2960.method_60656(id), encoder, decoder);
        BY_ID.put(type.toString(), type);
        return type;
    }
}
