// Stand-in for Minecraft 1.21.4's ItemEnchantmentsComponent (net.minecraft.component.type.ItemEnchantmentsComponent),
// written for this mod's calls.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.Set;

public final class class_9304 {
    public static final class_9304 field_49385 = new class_9304(new Object2IntLinkedOpenHashMap<>());
    private final Object2IntLinkedOpenHashMap<class_6880<class_1887>> levels;

    private class_9304(Object2IntLinkedOpenHashMap<class_6880<class_1887>> levels) { this.levels = levels; }

    /** Stand-in for the builder's add: keeps the higher level, capped at 255. */
    class_9304 with(class_6880<class_1887> enchantment, int level) {
        Object2IntLinkedOpenHashMap<class_6880<class_1887>> copy = new Object2IntLinkedOpenHashMap<>(levels);
        if (level > 0) copy.mergeInt(enchantment, Math.min(level, 255), Math::max);
        return new class_9304(copy);
    }

    class_2520 toNbt() {
        class_2487 nbt = new class_2487();
        levels.forEach((e, level) -> nbt.method_10569(e.method_55840(), level));
        return nbt;
    }

    static class_9304 fromNbt(class_2520 element, class_7225.class_7874 registries) {
        class_7871<class_1887> lookup = registries.method_46762(class_7924.field_41265);
        class_9304 result = field_49385;
        // Here an unknown enchantment id is skipped and an out-of-range level is capped or dropped
        // by with, where the real component's codec fails to decode.
        for (String id : ((class_2487) element).method_10541()) {
            var entry = lookup.method_46746(class_5321.method_29179(class_7924.field_41265, class_2960.method_60654(id)));
            if (entry.isPresent()) result = result.with(entry.get(), ((class_2487) element).method_10550(id));
        }
        return result;
    }

    public Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() {
        return java.util.Collections.unmodifiableSet(levels.object2IntEntrySet());
    }

    @Override
    public boolean equals(Object o) { return o instanceof class_9304 c && c.levels.equals(levels); }

    @Override
    public int hashCode() { return levels.hashCode(); }

    /**
     * Unlike the real class, this string has no showInTooltip part, because the stub keeps no
     * tooltip flag.
     */
    @Override
    public String toString() { return "ItemEnchantments{enchantments=" + levels + "}"; }
}
