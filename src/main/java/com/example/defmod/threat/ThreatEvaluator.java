/*
 * Threat is the summed aggressor pressure plus the child and raid bonuses; capacity is golem
 * strength plus the defenders fit to fight. A state is then chosen by fixed priority: raid or
 * hostile player, high threat, a hurt villager, threat below alert, and otherwise alert. Only the
 * tuning given at construction is kept.
 */
package com.example.defmod.threat;

import com.example.defmod.config.DefenseTuning;
import com.example.defmod.settlement.SettlementState;

import java.util.Objects;

/**
 * Rates a settlement's threat against the defence it can field and
 * recommends a state. Pure: the same context always gives the same result.
 */
public final class ThreatEvaluator {
    private final DefenseTuning tuning;

    public ThreatEvaluator(DefenseTuning tuning) {
        this.tuning = Objects.requireNonNull(tuning, "tuning");
    }

    public ThreatAssessment evaluate(ThreatContext context) {
        Objects.requireNonNull(context, "context");
        double pressure = 0.0;
        boolean hostilePlayer = false;
        boolean villagerHurt = false;
        for (AggressorSnapshot aggressor : context.aggressors()) {
            // Base weight 4, health 0.5 and danger 1.5 add 3.0 of pressure.
            pressure += aggressor.baseWeight() * aggressor.healthRatio() * aggressor.dangerMultiplier();
            hostilePlayer |= aggressor.kind() == AggressorKind.HOSTILE_PLAYER;
            villagerHurt |= aggressor.victimDamaged();
        }
        double threat = pressure
                + (context.childAtRisk() ? tuning.childRiskBonus() : 0.0)
                + (context.raidActive() ? tuning.raidThreatScore() : 0.0);

        double capacity = context.reachableGolems() * tuning.reachableGolemCapacity();
        for (DefenderSnapshot defender : context.defenders()) {
            // A defender at exactly the retreat threshold still counts. A MELEE defender (weight
            // 1.75) at health 0.8 with readiness 0.5 adds 0.7.
            if (defender.available() && defender.healthRatio() >= tuning.retreatHealthThreshold()) {
                capacity += defender.role().capacityWeight() * defender.healthRatio() * defender.equipmentReadiness();
            }
        }

        boolean hardEscalation = hostilePlayer || context.raidActive();
        SettlementState recommended;
        String reason;
        // A hurt villager gives only LOCAL_SKIRMISH, and only when no raid, hostile player or high
        // threat outranks it.
        if (hardEscalation) {
            recommended = SettlementState.FULL_DEFENCE;
            reason = hostilePlayer ? "hostile_player" : "active_raid";
        } else if (threat >= tuning.fullDefenceThreshold()) {
            recommended = SettlementState.FULL_DEFENCE;
            reason = "high_threat";
        } else if (villagerHurt) {
            recommended = SettlementState.LOCAL_SKIRMISH;
            reason = "villager_attacked";
        } else if (threat < tuning.localAlertThreshold()) {
            recommended = SettlementState.NORMAL;
            reason = context.aggressors().isEmpty() ? "no_threat" : "threat_below_alert";
        } else {
            recommended = SettlementState.LOCAL_ALERT;
            reason = context.childAtRisk() ? "child_at_risk" : "local_threat";
        }
        // Compares pressure, not threat, so the child and raid bonuses never cause withdrawal.
        // With pressure 3.0 against capacity 2.1, withdrawal is recommended unless the state is
        // NORMAL.
        boolean withdrawal = recommended != SettlementState.NORMAL && pressure > capacity;
        return new ThreatAssessment(threat, capacity, recommended, withdrawal, hardEscalation, reason);
    }
}
