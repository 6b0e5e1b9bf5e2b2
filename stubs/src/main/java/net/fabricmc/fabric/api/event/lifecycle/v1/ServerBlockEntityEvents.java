// Stand-in for Fabric API's ServerBlockEntityEvents (net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2586;
import net.minecraft.class_3218;

/**
 * Lacks Fabric's BLOCK_ENTITY_UNLOAD event, so only loading is offered.
 */
public final class ServerBlockEntityEvents {
    public static final Event<Load> BLOCK_ENTITY_LOAD = EventFactory.createArrayBacked(Load.class, callbacks -> (blockEntity, world) -> {
        for (Load callback : callbacks) callback.onLoad(blockEntity, world);
    });

    @FunctionalInterface
    public interface Load {
        void onLoad(class_2586 blockEntity, class_3218 world);
    }

    private ServerBlockEntityEvents() {
    }
}
