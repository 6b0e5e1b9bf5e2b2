/*
 * Pairs an aggressor's UUID with a severity; only the UUID is null-checked.
 */
package com.example.defmod.settlement;

import java.util.Objects;
import java.util.UUID;

public record ThreatTarget(UUID aggressorId, double severity) {
    public ThreatTarget {
        Objects.requireNonNull(aggressorId, "aggressorId");
    }
}
