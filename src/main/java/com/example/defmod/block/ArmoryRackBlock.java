/*
 * Block for the armory rack, backed by an ArmoryRackBlockEntity that holds its stacks. On the
 * server, using the block opens the entity's menu, and placing it registers the position as ARMORY
 * infrastructure with ServerDefenseCoordinator. Removal runs in a fixed order: the coordinator
 * handles the rack first, then non-reserve stacks drop, the rack is cleared and the position is
 * unregistered.
 */
package com.example.defmod.block;

import com.example.defmod.block.entity.ArmoryRackBlockEntity;
import com.example.defmod.content.InfrastructureType;
import com.example.defmod.equipment.ArmoryReserve;
import com.example.defmod.server.ServerDefenseCoordinator;

import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

public class ArmoryRackBlock extends class_2248 implements class_2343 {
    public ArmoryRackBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new ArmoryRackBlockEntity(pos, state);
    }

    @Override
    public class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // The menu opens only on the server and only if the position still holds a rack entity.
        // The client side returns the same result without opening anything.
        if (world instanceof class_3218 && world.method_8321(pos) instanceof ArmoryRackBlockEntity rack) {
            player.method_17355(rack);
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
        super.method_9567(world, pos, state, placer, stack);
        if (world instanceof class_3218 serverWorld) {
            ServerDefenseCoordinator.registerInfrastructure(serverWorld, pos, InfrastructureType.ARMORY);
        }
    }

    @Override
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // The removal work is skipped when the new state is the same block, so a change of block
        // state alone does not drop or unregister the rack.
        if (!state.method_27852(newState.method_26204()) && world instanceof class_3218 serverWorld) {
            if (world.method_8321(pos) instanceof ArmoryRackBlockEntity rack) {
                // Runs before the slots are read and cleared, so the coordinator still sees the
                // rack's contents.
                ServerDefenseCoordinator.prepareArmoryRemoval(serverWorld, rack, pos);
                for (int slot = 0; slot < rack.method_5439(); slot++) {
                    class_1799 stack = rack.method_5438(slot);
                    // Reserve stacks are never dropped; they are only cleared with the rest.
                    if (!stack.method_7960() && !ArmoryReserve.isReserve(stack)) {
                        // A copy is dropped because the slot's own stack is cleared just after.
                        class_2248.method_9577(world, pos, stack.method_7972());
                    }
                }
                rack.method_5448();
            }
            // Unregistering happens even when no rack entity is found at the position.
            ServerDefenseCoordinator.unregisterInfrastructure(serverWorld, pos, InfrastructureType.ARMORY);
        }
        super.method_9536(state, world, pos, newState, moved);
    }
}
