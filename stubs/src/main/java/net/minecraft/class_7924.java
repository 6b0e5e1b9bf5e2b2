// Stand-in for Minecraft 1.21.4's RegistryKeys (net.minecraft.registry.RegistryKeys), written for this mod's calls.
package net.minecraft;

/**
 * Only five keys here, while the game's class declares one per registry.
 */
public final class class_7924 {
    public static final class_5321<class_2378<class_1792>> field_41197 = key("item");
    public static final class_5321<class_2378<class_2248>> field_41254 = key("block");
    public static final class_5321<class_2378<class_1887>> field_41265 = key("enchantment");
    public static final class_5321<class_2378<class_1299<?>>> field_41266 = key("entity_type");
    public static final class_5321<class_2378<class_1937>> field_41223 = key("dimension");

    private class_7924() {}

    private static <T> class_5321<class_2378<T>> key(String id) { return class_5321.method_29180(class_2960.method_60656(id)); }
}
