package com.example.defmod.memory;

import java.util.Objects;
import java.util.UUID;

/** One remembered attack; {@code aggressorId} is null when the aggressor is unknown. */
public record DangerRecord(
        UUID aggressorId,
        String aggressorTypeId,
        long coarsePosition,
        long tick,
        double severity,
        int victimCount,
        String outcome) {
    public DangerRecord {
        Objects.requireNonNull(aggressorTypeId, "aggressorTypeId");
        Objects.requireNonNull(outcome, "outcome");
    }
}
