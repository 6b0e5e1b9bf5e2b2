/*
 * Carries a settlement state change or escalation to the identity adapter.
 */
package com.example.defmod.api;

import com.example.defmod.settlement.SettlementState;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_3218;

/** Sent to the identity adapter when a settlement changes state or escalates. */
public record DefenseLifecycleEvent(
        class_3218 world,
        UUID settlementId,
        SettlementState state,
        String reason,
        Optional<UUID> hostilePlayerId,
        long tick) {
    /**
     * Every object field must be non-null; a missing hostile player must be Optional.empty(), not
     * null. tick is a primitive and is not checked.
     */
    public DefenseLifecycleEvent {
        Objects.requireNonNull(world, "world");
        Objects.requireNonNull(settlementId, "settlementId");
        Objects.requireNonNull(state, "state");
        Objects.requireNonNull(reason, "reason");
        Objects.requireNonNull(hostilePlayerId, "hostilePlayerId");
    }
}
