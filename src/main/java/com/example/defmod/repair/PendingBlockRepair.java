/*
 * An immutable record of one block position awaiting repair, holding two class_2487 values, the id
 * of the item to spend and a RepairStatus. Every component is null-checked, and the position is
 * replaced by the result of method_10062 on it. Progress is recorded through withStatus, which
 * carries every other component into a new record.
 */
package com.example.defmod.repair;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;

/** A block destroyed during a defence, with the states needed to restore it. */
public record PendingBlockRepair(
        UUID repairId,
        class_2338 position,
        class_2487 originalState,
        class_2487 observedReplacement,
        String resourceItemId,
        RepairStatus status) {
    public PendingBlockRepair {
        Objects.requireNonNull(repairId, "repairId");
        position = Objects.requireNonNull(position, "position").method_10062();
        Objects.requireNonNull(originalState, "originalState");
        Objects.requireNonNull(observedReplacement, "observedReplacement");
        Objects.requireNonNull(resourceItemId, "resourceItemId");
        Objects.requireNonNull(status, "status");
    }

    public PendingBlockRepair withStatus(RepairStatus replacement) {
        return new PendingBlockRepair(repairId, position, originalState, observedReplacement,
                resourceItemId, replacement);
    }
}
