// Stand-in for Minecraft 1.21.4's ResourceManager (net.minecraft.resource.ResourceManager), written for this mod's calls.
package net.minecraft;

import java.net.URL;
import java.util.Optional;

@FunctionalInterface
public interface class_3300 {
    Optional<class_3298> method_14486(class_2960 id);

    /** Stand-in: the class path's <type dir>/<namespace>/<path> files (assets/... for client resources). */
    static class_3300 ofClassPath(class_3264 type, ClassLoader loader) {
        return id -> {
            URL url = loader.getResource(type.method_14413() + "/" + id.method_12836() + "/" + id.method_12832());
            return Optional.ofNullable(url).map(class_3298::new);
        };
    }
}
