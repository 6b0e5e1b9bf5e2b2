// Stand-in for Minecraft 1.21.4's DynamicRegistryManager (net.minecraft.registry.DynamicRegistryManager), written for this mod's calls.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
    /** Stand-in: the one manager over every registry of this JVM (static and "dynamic" ones like enchantments). */
    class_5455 BUILTIN = new class_5455() {};

    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> registryKey) {
        return (class_2378<E>) this.<E>method_46762(registryKey);
    }
}
