/*
 * What ThreatEvaluator.evaluate returns: two scores, a recommended state, a short reason code and
 * two flags. Only the state and the reason are null-checked.
 */
package com.example.defmod.threat;

import com.example.defmod.settlement.SettlementState;

import java.util.Objects;

public record ThreatAssessment(
        double threatScore,
        double defenceCapacity,
        SettlementState recommendedState,
        boolean withdrawalRecommended,
        boolean hardEscalation,
        String reason) {
    public ThreatAssessment {
        Objects.requireNonNull(recommendedState, "recommendedState");
        Objects.requireNonNull(reason, "reason");
    }
}
