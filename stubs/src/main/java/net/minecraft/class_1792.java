// Stand-in for Minecraft 1.21.4's Item (net.minecraft.item.Item), written for this mod's calls.
package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class class_1792 implements class_1935 {
    public static final Map<class_2248, class_1792> field_8003 = new HashMap<>();
    private final Map<class_9331<?>, Object> components;

    public class_1792(class_1793 settings) {
        this.components = Collections.unmodifiableMap(new HashMap<>(settings.components));
    }

    Map<class_9331<?>, Object> defaultComponents() { return components; }

    @Override
    public class_1792 method_8389() { return this; }

    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) { return class_1269.field_5811; }

    @Override
    public String toString() { return String.valueOf(class_7923.field_41178.method_10221(this)); }

    public static class class_1793 {
        final Map<class_9331<?>, Object> components = new HashMap<>();
        class_5321<class_1792> registryKey;

        /**
         * This stub's settings start with only a max stack size of 64 and empty enchantments;
         * Minecraft's settings also start with other default components, such as lore, repair cost
         * and rarity.
         */
        public class_1793() {
            components.put(class_9334.field_50071, 64);
            components.put(class_9334.field_49633, class_9304.field_49385);
        }

        public <T> class_1793 method_57349(class_9331<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public class_1793 method_63686(class_5321<class_1792> key) {
            this.registryKey = key;
            return this;
        }

        public class_1793 method_7889(int maxCount) {
            if (maxCount < 1 || maxCount > 99) throw new IllegalArgumentException("Max stack size must be in [1, 99]");
            return method_57349(class_9334.field_50071, maxCount);
        }

        public class_1793 method_7895(int maxDamage) {
            return method_57349(class_9334.field_50072, maxDamage).method_57349(class_9334.field_50071, 1).method_57349(class_9334.field_49629, 0);
        }

        public class_1793 method_57348(class_9285 modifiers) { return method_57349(class_9334.field_49636, modifiers); }
    }
}
