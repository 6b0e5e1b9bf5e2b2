/*
 * Carries a snapshot of one settlement's defense state as a network payload: its id, state and
 * reason text, unit and building counts, armory status, and the scan and path-request totals.
 * CODEC pairs write with read, so both must handle the fields in the same order and with the same
 * string caps. ID registers the payload under the mod's namespace, and method_56479 returns it.
 */
package com.example.defmod.network;

import com.example.defmod.DefensiveMod;

import java.util.UUID;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record LedgerSnapshotPayload(
        UUID settlementId,
        String state,
        String reason,
        int aggressors,
        int hostilePlayers,
        int defenders,
        int guardPosts,
        int shelters,
        int armories,
        String armoryStatus,
        int pendingRepairs,
        int golems,
        long scans,
        long pathRequests) implements class_8710 {
    public static final class_8710.class_9154<LedgerSnapshotPayload> ID =
            new class_8710.class_9154<>(DefensiveMod.id("ledger_snapshot"));
    public static final class_9139<class_9129, LedgerSnapshotPayload> CODEC =
            class_8710.method_56484(LedgerSnapshotPayload::write, LedgerSnapshotPayload::read);

    /**
     * The order of calls here defines the wire layout. If a field is moved here and not in read,
     * every later field decodes wrongly.
     */
    private void write(class_9129 buffer) {
        buffer.method_10797(settlementId);
        // The caps 64, 128 and 32 must match the values passed in read.
        buffer.method_10788(state, 64);
        buffer.method_10788(reason, 128);
        buffer.method_10804(aggressors);
        buffer.method_10804(hostilePlayers);
        buffer.method_10804(defenders);
        buffer.method_10804(guardPosts);
        buffer.method_10804(shelters);
        buffer.method_10804(armories);
        buffer.method_10788(armoryStatus, 32);
        buffer.method_10804(pendingRepairs);
        buffer.method_10804(golems);
        buffer.method_10791(scans);
        buffer.method_10791(pathRequests);
    }

    /**
     * Java evaluates constructor arguments left to right, so the parameter order is also the order
     * the buffer is read.
     */
    private static LedgerSnapshotPayload read(class_9129 buffer) {
        return new LedgerSnapshotPayload(
                buffer.method_10790(),
                buffer.method_10800(64),
                buffer.method_10800(128),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10800(32),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10792(),
                buffer.method_10792());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
