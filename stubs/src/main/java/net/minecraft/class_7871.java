// Stand-in for Minecraft 1.21.4's RegistryEntryLookup (net.minecraft.registry.RegistryEntryLookup), written for this mod's calls.
package net.minecraft;

import java.util.Optional;

public interface class_7871<T> {
    Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key);
}
