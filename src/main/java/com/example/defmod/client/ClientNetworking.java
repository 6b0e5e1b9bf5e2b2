/*
 * Registers the client's payload receivers. A ledger snapshot opens a DefenseLedgerScreen built
 * from it, and an animation payload stores that entity's animation and start tick in
 * ClientDefenseStateStore.
 */
package com.example.defmod.client;

import com.example.defmod.client.screen.DefenseLedgerScreen;
import com.example.defmod.network.DefenseAnimationPayload;
import com.example.defmod.network.LedgerSnapshotPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

@Environment(EnvType.CLIENT)
public final class ClientNetworking {
    private ClientNetworking() {
    }

    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(LedgerSnapshotPayload.ID,
                (payload, context) -> context.client().method_1507(new DefenseLedgerScreen(payload)));
        ClientPlayNetworking.registerGlobalReceiver(DefenseAnimationPayload.ID,
                (payload, context) -> ClientDefenseStateStore.put(
                        payload.entityId(), payload.animation(), payload.startTick()));
    }
}
