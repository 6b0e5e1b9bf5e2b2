package com.example.defmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.defmod.settlement.SettlementState;

import net.minecraft.class_1299;
import net.minecraft.class_3218;
import net.minecraft.class_3852;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class HarnessSmokeTest {
    @Test
    void zombieNearVillagersRaisesTheSettlement() {
        MinecraftServer server = GameHarness.startServer();
        class_3218 world = server.method_30002();
        GameHarness.villager(world, class_3852.field_17052, 2, 2);
        GameHarness.villager(world, class_3852.field_17056, -2, 2);
        world.spawn(class_1299.field_6051, 6, 64, 6);
        GameHarness.tickUntil(server, () -> GameHarness.settlement(world).stateMachine().state() != SettlementState.NORMAL, 200);
        assertEquals(SettlementState.LOCAL_ALERT, GameHarness.settlement(world).stateMachine().state());
    }
}
