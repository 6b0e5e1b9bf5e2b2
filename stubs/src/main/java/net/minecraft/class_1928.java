// Stand-in for Minecraft 1.21.4's GameRules (net.minecraft.world.GameRules), written for this mod's calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1928 {
    public static final class_4313 field_19388 = new class_4313("mobGriefing", true);
    private final Map<class_4313, Boolean> values = new HashMap<>();

    public boolean method_8355(class_4313 key) { return values.getOrDefault(key, key.defaultValue); }

    /** Stand-in: sets a boolean rule, like /gamerule. */
    public void set(class_4313 key, boolean value) { values.put(key, value); }

    public static final class class_4313 {
        private final String name;
        private final boolean defaultValue;

        public class_4313(String name, boolean defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

    }
}
