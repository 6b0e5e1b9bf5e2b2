// Stand-in for Minecraft 1.21.4's GameRules (net.minecraft.world.GameRules), written for this mod's calls.
package net.minecraft;

public class class_1928 {
    public static final class_4313 field_19388 = new class_4313("mobGriefing", true);

    public boolean method_8355(class_4313 key) { return key.defaultValue; }

    public static final class class_4313 {
        private final boolean defaultValue;

        public class_4313(String name, boolean defaultValue) {
            this.defaultValue = defaultValue;
        }
    }
}
