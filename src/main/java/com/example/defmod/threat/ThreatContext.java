/*
 * Input to ThreatEvaluator.evaluate. Both lists are copied into unmodifiable lists, which rejects
 * null lists or null elements and hides later edits by the caller.
 */
package com.example.defmod.threat;

import java.util.List;
import java.util.Objects;

public record ThreatContext(
        List<AggressorSnapshot> aggressors,
        List<DefenderSnapshot> defenders,
        int reachableGolems,
        boolean childAtRisk,
        boolean raidActive,
        boolean infrastructureDamaged) {
    public ThreatContext {
        aggressors = List.copyOf(Objects.requireNonNull(aggressors, "aggressors"));
        defenders = List.copyOf(Objects.requireNonNull(defenders, "defenders"));
    }
}
