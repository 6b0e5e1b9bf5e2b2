/*
 * Marker block whose instances each stand for one InfrastructureType. On the server, using the
 * block sends the player the coordinator's summary for its position. Placing it registers that
 * position with ServerDefenseCoordinator, and replacing it with a different block unregisters it.
 */
package com.example.defmod.block;

import com.example.defmod.content.InfrastructureType;
import com.example.defmod.server.ServerDefenseCoordinator;

import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

public class InfrastructureMarkerBlock extends class_2248 {
    /**
     * Fixed per block instance and passed to every coordinator call, so one class serves several
     * infrastructure kinds.
     */
    private final InfrastructureType type;

    public InfrastructureMarkerBlock(InfrastructureType type, class_4970.class_2251 settings) {
        super(settings);
        this.type = type;
    }

    @Override
    public class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (world instanceof class_3218 serverWorld) {
            // The false flag puts the summary in chat rather than the action bar.
            player.method_7353(ServerDefenseCoordinator.infrastructureSummary(serverWorld, pos, type), false);
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
        super.method_9567(world, pos, state, placer, stack);
        if (world instanceof class_3218 serverWorld) {
            ServerDefenseCoordinator.registerInfrastructure(serverWorld, pos, type);
        }
    }

    @Override
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // A state change that keeps the same block does not unregister the marker.
        if (!state.method_27852(newState.method_26204()) && world instanceof class_3218 serverWorld) {
            ServerDefenseCoordinator.unregisterInfrastructure(serverWorld, pos, type);
        }
        super.method_9536(state, world, pos, newState, moved);
    }
}
