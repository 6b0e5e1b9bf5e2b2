// Stand-in for Fabric API's PlayerLookup (net.fabricmc.fabric.api.networking.v1.PlayerLookup): players within 64 blocks track an entity.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

public final class PlayerLookup {
    private static final double TRACKING_RANGE = 64.0;

    public static Collection<class_3222> tracking(class_1297 entity) {
        // Fabric reads the entity tracker; here it is a fixed 64-block sphere.
        return entity.method_37908().method_8390(class_3222.class, entity.method_5829().method_1014(TRACKING_RANGE),
                player -> player != entity && player.method_5858(entity) <= TRACKING_RANGE * TRACKING_RANGE);
    }

    private PlayerLookup() {
    }
}
