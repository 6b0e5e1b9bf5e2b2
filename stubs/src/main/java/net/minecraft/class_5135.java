// Stand-in for Minecraft 1.21.4's DefaultAttributeRegistry (net.minecraft.entity.attribute.DefaultAttributeRegistry),
// written for this mod's calls; FabricDefaultAttributeRegistry and the entity types write into it.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_5135 {
    public static final Map<class_1299<?>, class_5132> DEFAULTS = new HashMap<>();

    private class_5135() {}

    public static class_5132 method_26873(class_1299<?> type) { return DEFAULTS.get(type); }

    public static void register(class_1299<?> type, class_5132 container) { DEFAULTS.put(type, container); }
}
