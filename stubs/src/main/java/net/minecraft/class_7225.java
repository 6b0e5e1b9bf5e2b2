// Stand-in for Minecraft 1.21.4's RegistryWrapper (net.minecraft.registry.RegistryWrapper), written for this mod's calls.
package net.minecraft;

public interface class_7225<T> extends class_7871<T> {
    interface class_7874 {
        @SuppressWarnings("unchecked")
        default <T> class_7871<T> method_46762(class_5321<? extends class_2378<? extends T>> registryKey) {
            // Fills the registries on the first look-up, which the game's lookup does not do.
            class_7923.bootstrap();
            class_2378<?> registry = class_2378.ALL.get(registryKey);
            if (registry == null) throw new IllegalStateException("Missing registry: " + registryKey);
            return (class_7871<T>) registry;
        }
    }
}
