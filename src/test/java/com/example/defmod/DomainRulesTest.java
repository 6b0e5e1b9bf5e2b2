/*
 * Checks the pure rule classes without a server: threat scoring and recommended states, defence
 * capacity, role selection, bounded danger memory and tuning validation. Every assessment goes
 * through one ThreatEvaluator built from a fixed DefenseTuning. The helpers build aggressors that
 * differ only in kind, weight, health and whether they have hurt someone.
 */
package com.example.defmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.defmod.config.DefenseTuning;
import com.example.defmod.memory.BoundedDangerMemory;
import com.example.defmod.memory.DangerRecord;
import com.example.defmod.role.DefenseRole;
import com.example.defmod.role.RolePolicy;
import com.example.defmod.role.VillagerProfile;
import com.example.defmod.settlement.SettlementState;
import com.example.defmod.threat.AggressorKind;
import com.example.defmod.threat.AggressorSnapshot;
import com.example.defmod.threat.DefenderSnapshot;
import com.example.defmod.threat.ThreatAssessment;
import com.example.defmod.threat.ThreatContext;
import com.example.defmod.threat.ThreatEvaluator;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class DomainRulesTest {
    /**
     * All tests share these eleven positional values; expected numbers such as the 4.0 score with
     * a child present depend on them.
     */
    private static final DefenseTuning TUNING = new DefenseTuning(1.0, 8.0, 1000.0, 1000.0, 3.0, 4.0, 0.3, 200, 100, 2, 32);
    private static final ThreatEvaluator EVALUATOR = new ThreatEvaluator(TUNING);

    private static AggressorSnapshot aggressor(AggressorKind kind, double weight, double health, boolean hurt) {
        // Each aggressor gets a random id and the same type id; the fixed 1.0, 3.0 and true are
        // the same for every case.
        return new AggressorSnapshot(UUID.randomUUID(), "minecraft:zombie", kind, weight, health, 1.0, 3.0, hurt, true);
    }

    private static ThreatAssessment rate(List<AggressorSnapshot> aggressors, List<DefenderSnapshot> defenders,
            int golems, boolean child, boolean raid) {
        // The last ThreatContext flag is false in every case here.
        return EVALUATOR.evaluate(new ThreatContext(aggressors, defenders, golems, child, raid, false));
    }

    @Test
    void threatRatingRecommendsStatesByThresholdsAndEscalation() {
        // The states escalate case by case. No aggressor, or an unhurt mob at health 0.5, stays
        // NORMAL. The same mob at 1.0 gives LOCAL_ALERT. A mob at 0.5 that has hurt someone gives
        // LOCAL_SKIRMISH.
        assertEquals(SettlementState.NORMAL, rate(List.of(), List.of(), 0, false, false).recommendedState());
        assertEquals(SettlementState.NORMAL,
                rate(List.of(aggressor(AggressorKind.HOSTILE_MOB, 1.0, 0.5, false)), List.of(), 0, false, false).recommendedState());
        ThreatAssessment alert = rate(List.of(aggressor(AggressorKind.HOSTILE_MOB, 1.0, 1.0, false)), List.of(), 0, false, false);
        assertEquals(SettlementState.LOCAL_ALERT, alert.recommendedState());
        assertEquals(SettlementState.LOCAL_SKIRMISH,
                rate(List.of(aggressor(AggressorKind.HOSTILE_MOB, 1.0, 0.5, true)), List.of(), 0, false, false).recommendedState());
        ThreatAssessment child = rate(List.of(aggressor(AggressorKind.HOSTILE_MOB, 1.0, 1.0, false)), List.of(), 0, true, false);
        // The same weight-1 mob scores exactly 4.0 once a child is present.
        assertEquals(4.0, child.threatScore());
        // Two weight-4 mobs reach FULL_DEFENCE even with 2 golems present.
        assertEquals(SettlementState.FULL_DEFENCE,
                rate(List.of(aggressor(AggressorKind.HOSTILE_MOB, 4.0, 1.0, false), aggressor(AggressorKind.HOSTILE_MOB, 4.0, 1.0, false)),
                        List.of(), 2, false, false).recommendedState());
        // A hostile player that has hurt someone is a hard escalation forcing FULL_DEFENCE; the
        // raid flag alone escalates with no aggressors at all.
        ThreatAssessment player = rate(List.of(aggressor(AggressorKind.HOSTILE_PLAYER, 1000.0, 1.0, true)), List.of(), 0, false, false);
        assertTrue(player.hardEscalation());
        assertEquals(SettlementState.FULL_DEFENCE, player.recommendedState());
        assertTrue(rate(List.of(), List.of(), 0, false, true).hardEscalation());
    }

    @Test
    void capacityCountsHealthyEquippedDefendersAndGolemsAgainstPressure() {
        // The three snapshots differ only in health (1.0 against 0.2) or the fifth flag (true
        // against false).
        DefenderSnapshot healthy = new DefenderSnapshot(UUID.randomUUID(), DefenseRole.MELEE, 1.0, 0.8, true, true);
        DefenderSnapshot hurt = new DefenderSnapshot(UUID.randomUUID(), DefenseRole.MELEE, 0.2, 0.8, true, true);
        DefenderSnapshot away = new DefenderSnapshot(UUID.randomUUID(), DefenseRole.MELEE, 1.0, 0.8, false, true);
        List<AggressorSnapshot> two = List.of(aggressor(AggressorKind.HOSTILE_MOB, 1.0, 1.0, true),
                aggressor(AggressorKind.HOSTILE_MOB, 1.0, 1.0, true));
        ThreatAssessment outnumbered = rate(two, List.of(hurt, away), 0, false, false);
        // Neither the hurt nor the away defender counts, so capacity is 0 against two mobs and
        // withdrawal is recommended.
        assertEquals(0.0, outnumbered.defenceCapacity());
        assertTrue(outnumbered.withdrawalRecommended());
        ThreatAssessment defended = rate(two, List.of(healthy), 1, false, false);
        // One golem adds 4.0, and the healthy melee defender adds its role weight times its fourth
        // value, 0.8; the 1e-9 tolerance absorbs rounding.
        assertEquals(4.0 + DefenseRole.MELEE.capacityWeight() * 0.8, defended.defenceCapacity(), 1e-9);
        assertFalse(defended.withdrawalRecommended());
        // With no aggressors, withdrawal is not recommended even at zero capacity.
        assertFalse(rate(List.of(), List.of(), 0, false, false).withdrawalRecommended());
    }

    @Test
    void rolesGoOnlyToFitEquippedAdultsOfMappedProfessions() {
        // Only the armorer is mapped, with a minimum of 0.3.
        RolePolicy policy = new RolePolicy(Map.of(), 0.3).withMapping("minecraft:armorer", DefenseRole.PROTECTOR);
        UUID id = UUID.randomUUID();
        // Exactly 0.3 qualifies while 0.29 does not, so the bound is inclusive. An unmapped
        // profession, a false third flag, a true sixth flag or a false last flag each fall back to
        // CIVILIAN.
        assertEquals(DefenseRole.PROTECTOR, policy.selectRole(new VillagerProfile(id, "minecraft:armorer", true, 0.3, true, false, false, true)));
        assertEquals(DefenseRole.CIVILIAN, policy.selectRole(new VillagerProfile(id, "minecraft:farmer", true, 1.0, true, false, false, true)));
        assertEquals(DefenseRole.CIVILIAN, policy.selectRole(new VillagerProfile(id, "minecraft:armorer", false, 1.0, true, false, false, true)));
        assertEquals(DefenseRole.CIVILIAN, policy.selectRole(new VillagerProfile(id, "minecraft:armorer", true, 0.29, true, false, false, true)));
        assertEquals(DefenseRole.CIVILIAN, policy.selectRole(new VillagerProfile(id, "minecraft:armorer", true, 1.0, true, true, false, true)));
        assertEquals(DefenseRole.CIVILIAN, policy.selectRole(new VillagerProfile(id, "minecraft:armorer", true, 1.0, true, false, false, false)));
        assertTrue(DefenseRole.RESERVE.frontLineRole());
        assertFalse(DefenseRole.SUPPORT.frontLineRole());
        assertTrue(DefenseRole.SUPPORT.combatRole());
        assertEquals(0.0, DefenseRole.REPAIR.capacityWeight());
    }

    @Test
    void dangerMemoryKeepsTheNewestUnexpiredRecords() {
        // Holds at most 2 records, each for 100 ticks after its fourth value.
        BoundedDangerMemory memory = new BoundedDangerMemory(2, 100);
        DangerRecord first = new DangerRecord(null, "minecraft:zombie", 0L, 10, 1.0, 1, "a");
        DangerRecord second = new DangerRecord(UUID.randomUUID(), "minecraft:zombie", 0L, 50, 1.0, 1, "b");
        DangerRecord third = new DangerRecord(UUID.randomUUID(), "minecraft:husk", 0L, 60, 1.0, 1, "c");
        // The record with tick 10 is added last but is the oldest, so the cap of 2 keeps the
        // records from 50 and 60.
        memory.add(second, 60);
        memory.add(third, 60);
        memory.add(first, 60);
        assertEquals(List.of(second, third), memory.active(60));
        // At 151 the record from 50 has expired (50 + 100 < 151), while the one from 60 lasts
        // until 160.
        assertEquals(List.of(third), memory.active(151));
        // Restoring at 111 drops the record from 10, since 110 < 111.
        memory.restore(List.of(first, second), 111);
        assertEquals(List.of(second), memory.active(111));
    }

    @Test
    void tuningRejectsOutOfRangeValues() {
        // In order, the cases fail on: a first value above the second, a NaN third value, a
        // seventh value of 1.5, a negative eighth value, and a zero tenth value.
        assertThrows(IllegalArgumentException.class, () -> new DefenseTuning(2.0, 1.0, 1, 1, 1, 1, 0.3, 1, 1, 1, 1));
        assertThrows(IllegalArgumentException.class, () -> new DefenseTuning(1.0, 8.0, Double.NaN, 1, 1, 1, 0.3, 1, 1, 1, 1));
        assertThrows(IllegalArgumentException.class, () -> new DefenseTuning(1.0, 8.0, 1, 1, 1, 1, 1.5, 1, 1, 1, 1));
        assertThrows(IllegalArgumentException.class, () -> new DefenseTuning(1.0, 8.0, 1, 1, 1, 1, 0.3, -1, 1, 1, 1));
        assertThrows(IllegalArgumentException.class, () -> new DefenseTuning(1.0, 8.0, 1, 1, 1, 1, 0.3, 1, 1, 0, 1));
    }
}
