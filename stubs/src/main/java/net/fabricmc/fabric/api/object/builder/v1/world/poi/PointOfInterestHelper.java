// Stand-in for Fabric API's PointOfInterestHelper (net.fabricmc.fabric.api.object.builder.v1.world.poi.PointOfInterestHelper).
package net.fabricmc.fabric.api.object.builder.v1.world.poi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_4158;

public final class PointOfInterestHelper {
    private static final Map<class_2960, class_4158> TYPES = new LinkedHashMap<>();

    public static synchronized class_4158 register(class_2960 id, int ticketCount, int searchDistance, class_2248... blocks) {
        if (TYPES.containsKey(id)) throw new IllegalStateException("Point of interest type " + id + " is already registered");
        class_4158 type = new class_4158(Stream.of(blocks).map(class_2248::method_9564).collect(Collectors.toUnmodifiableSet()),
                ticketCount, searchDistance);
        // Kept only in this map; Fabric registers the type in the game's point-of-interest
        // registry.
        TYPES.put(id, type);
        return type;
    }

    private PointOfInterestHelper() {
    }
}
