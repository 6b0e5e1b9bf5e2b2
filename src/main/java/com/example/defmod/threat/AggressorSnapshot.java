package com.example.defmod.threat;

import java.util.Objects;
import java.util.UUID;

/** An aggressor as the threat rating sees it, without the Minecraft entity. */
public record AggressorSnapshot(
        UUID entityId,
        String entityTypeId,
        AggressorKind kind,
        double baseWeight,
        double healthRatio,
        double dangerMultiplier,
        double vulnerableDistance,
        boolean victimDamaged,
        boolean alive) {
    public AggressorSnapshot {
        Objects.requireNonNull(entityId, "entityId");
        Objects.requireNonNull(entityTypeId, "entityTypeId");
        Objects.requireNonNull(kind, "kind");
    }
}
