/*
 * Registers the codecs of both server-to-client payloads, ledger snapshot and defense animation,
 * so they can be sent and received.
 */
package com.example.defmod.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class ModNetworking {
    public static void initialize() {
        PayloadTypeRegistry.playS2C().register(LedgerSnapshotPayload.ID, LedgerSnapshotPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DefenseAnimationPayload.ID, DefenseAnimationPayload.CODEC);
    }

    private ModNetworking() {
    }
}
