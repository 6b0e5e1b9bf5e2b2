// Stand-in for Minecraft 1.21.4's Registries (net.minecraft.registry.Registries), written for this mod's calls.
// The classes that fill the registries are loaded on the first look-up (bootstrap), after registration has begun.
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_2248> field_41175 = new class_7922<>("air", key("block"));
    public static final class_7922<class_1792> field_41178 = new class_7922<>("air", key("item"));
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>("pig", key("entity_type"));
    public static final class_7922<class_3852> field_41195 = new class_7922<>("none", key("villager_profession"));
    public static final class_2378<class_2591<?>> field_41181 = new class_2378<>(key("block_entity_type"));
    public static final class_2378<class_1842> field_41179 = new class_2378<>(key("potion"));
    public static final class_2378<class_1291> field_41174 = new class_2378<>(key("mob_effect"));
    public static final class_2378<class_1320> field_41190 = new class_2378<>(key("attribute"));
    public static final class_2378<class_3414> field_41172 = new class_2378<>(key("sound_event"));
    private static final String[] FILLERS = {"class_2246", "class_1802", "class_5134", "class_1294", "class_1847", "class_1893",
        "class_3417", "class_1299", "class_3852", "class_2591"};
    private static boolean bootstrapped;

    private class_7923() {}

    private static <T> class_5321<class_2378<T>> key(String id) { return class_5321.method_29180(class_2960.method_60656(id)); }

    /** Stand-in: loads the classes whose static initialisers register the game's content (once). */
    public static synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        for (String name : FILLERS) {
            try {
                Class.forName("net.minecraft." + name, true, class_7923.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // not part of this stand-in host
            }
        }
    }
}
