// Stand-in for Minecraft 1.21.4's ItemStack (net.minecraft.item.ItemStack), written for this mod's calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0, Map.of());
    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this(item.method_8389(), count, item.method_8389().defaultComponents());
    }

    private class_1799(class_1792 item, int count, Map<class_9331<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(components);
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    public boolean method_7960() { return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0; }

    public int method_7947() { return method_7960() ? 0 : count; }

    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    public void method_7933(int amount) { method_7939(count + amount); }

    public void method_7934(int amount) { method_7933(-amount); }

    public void method_58408(int max) {
        if (!method_7960() && count > max) method_7939(max);
    }

    public int method_7914() { return method_57825(class_9334.field_50071, 1); }

    /**
     * This stub ignores the unbreakable component, unlike Minecraft, where a stack with that
     * component does not count as damageable.
     */
    public boolean method_7963() { return method_57826(class_9334.field_50072) && method_57826(class_9334.field_49629); }

    public int method_7936() { return method_57825(class_9334.field_50072, 0); }

    public int method_7919() { return Math.max(0, Math.min(method_57825(class_9334.field_49629, 0), method_7936())); }

    public boolean method_31574(class_1792 other) { return method_7909() == other; }

    public boolean method_31573(class_6862<class_1792> tag) {
        return !method_7960() && class_7923.field_41178.method_47983(item).method_40220(tag);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) { return (T) components.get(type); }

    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        T value = method_57824(type);
        return value != null ? value : fallback;
    }

    public boolean method_57826(class_9331<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57381(class_9331<? extends T> type) { return this == field_8037 ? null : (T) components.remove(type); }

    public class_9304 method_58657() { return method_57825(class_9334.field_49633, class_9304.field_49385); }

    public void method_7978(class_6880<class_1887> enchantment, int level) {
        method_57379(class_9334.field_49633, method_58657().with(enchantment, level));
    }

    /**
     * Only the stack's attribute-modifier component is read here; Minecraft also passes the
     * modifiers that come from the stack's enchantments to the consumer.
     */
    public void method_57354(class_1304 slot, BiConsumer<class_6880<class_1320>, class_1322> consumer) {
        for (class_9285.class_9287 entry : method_57825(class_9334.field_49636, class_9285.field_49326).comp_2393()) {
            if (entry.comp_2397() == slot) consumer.accept(entry.comp_2395(), entry.comp_2396());
        }
    }

    public class_1799 method_7972() { return method_7960() ? field_8037 : new class_1799(item, count, components); }

    public class_1799 method_46651(int count) {
        if (method_7960()) return field_8037;
        class_1799 copy = method_7972();
        copy.method_7939(count);
        return copy;
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_31574(b.method_7909()) && (a.method_7960() && b.method_7960() || a.components.equals(b.components));
    }

    /** Saves id, count and the components that differ from the item's defaults. */
    public class_2520 method_57358(class_7225.class_7874 registries) {
        if (method_7960()) throw new IllegalStateException("Cannot encode empty ItemStack");
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", class_7923.field_41178.method_10221(item).toString());
        nbt.method_10569("count", count);
        class_2487 patch = new class_2487();
        // Components removed from the item's defaults, and types without an encoder, are not
        // written in this stub, whereas Minecraft's component patch also records each removal
        // under a key marked with a leading '!'.
        components.forEach((type, value) -> {
            if (type.encoder != null && !value.equals(item.defaultComponents().get(type))) {
                patch.method_10566(type.toString(), type.encode(value));
            }
        });
        if (!patch.method_33133()) nbt.method_10566("components", patch);
        return nbt;
    }

    public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 nbt) {
        if (nbt.method_33133()) return field_8037;
        class_1799 stack = new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654(nbt.method_10558("id"))),
                nbt.method_10573("count", 99) ? nbt.method_10550("count") : 1);
        class_2487 patch = nbt.method_10562("components");
        for (String key : patch.method_10541()) {
            // This stub skips an unknown component key and keeps the rest of the stack, while
            // Minecraft's decoding fails on such a key and gives an empty stack.
            class_9331<?> type = class_9334.BY_ID.get(key);
            if (type != null && type.decoder != null) stack.components.put(type, type.decoder.apply(patch.method_10580(key), registries));
        }
        return stack;
    }

    @Override
    public String toString() { return method_7947() + " " + class_7923.field_41178.method_10221(method_7909()); }
}
