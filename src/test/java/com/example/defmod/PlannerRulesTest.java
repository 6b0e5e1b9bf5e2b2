/*
 * Checks the planners that turn snapshots into decisions: spreading defenders over threats and
 * keeping existing targets, picking golem targets by kind and load, and sizing generated armory
 * stock under a budget. Fixed UUIDs keep results comparable between runs.
 */
package com.example.defmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.defmod.equipment.GeneratedArmoryPlanner;
import com.example.defmod.golem.GolemDefensePlanner;
import com.example.defmod.golem.GolemDefensePlanner.TargetCandidate;
import com.example.defmod.role.DefenseRole;
import com.example.defmod.settlement.TargetAssignmentPlanner;
import com.example.defmod.settlement.ThreatTarget;
import com.example.defmod.threat.AggressorKind;
import com.example.defmod.threat.DefenderSnapshot;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PlannerRulesTest {
    /**
     * Fixed ids make the golem selection and the sticky-target check independent of random UUID
     * order.
     */
    private static final UUID FIRST = new UUID(0, 1);
    private static final UUID SECOND = new UUID(0, 2);

    @Test
    void assignmentSpreadsFrontLineDefendersAndKeepsStickyTargets() {
        UUID protector = UUID.randomUUID();
        UUID melee = UUID.randomUUID();
        // Only the first two count: SUPPORT is not front-line, and the last MELEE has a false
        // fifth flag, so the result's keys are exactly protector and melee.
        List<DefenderSnapshot> defenders = List.of(
                new DefenderSnapshot(protector, DefenseRole.PROTECTOR, 1.0, 0.8, true, true),
                new DefenderSnapshot(melee, DefenseRole.MELEE, 1.0, 0.8, true, true),
                new DefenderSnapshot(UUID.randomUUID(), DefenseRole.SUPPORT, 1.0, 0.8, true, true),
                new DefenderSnapshot(UUID.randomUUID(), DefenseRole.MELEE, 1.0, 0.8, false, true));
        List<ThreatTarget> threats = List.of(new ThreatTarget(FIRST, 1.0), new ThreatTarget(SECOND, 1.0));
        Map<UUID, UUID> spread = new TargetAssignmentPlanner().assign(defenders, threats);
        assertEquals(Set.of(protector, melee), spread.keySet());
        // With two equal-weight threats, the two front-line defenders must get different ones.
        assertNotEquals(spread.get(protector), spread.get(melee));

        // Given an existing protector-to-SECOND entry and a scorer that rates SECOND 20 and
        // everything else 0, the protector keeps SECOND; an empty threat list yields an empty map.
        Map<UUID, UUID> sticky = new TargetAssignmentPlanner().assign(defenders.subList(0, 1), threats,
                Map.of(protector, SECOND), (defender, aggressor) -> aggressor.equals(SECOND) ? 20.0 : 0.0);
        assertEquals(SECOND, sticky.get(protector));
        assertEquals(Map.of(), new TargetAssignmentPlanner().assign(defenders, List.of()));
    }

    @Test
    void golemsPreferPlayersThenLightlyLoadedDamagingMobs() {
        GolemDefensePlanner planner = new GolemDefensePlanner();
        TargetCandidate mob = new TargetCandidate(FIRST, AggressorKind.HOSTILE_MOB, true, 1.0, true);
        TargetCandidate player = new TargetCandidate(SECOND, AggressorKind.HOSTILE_PLAYER, false, 400.0, false);
        // The player is picked over the mob even though its third and fifth flags are false.
        assertEquals(Optional.of(SECOND), planner.select(List.of(mob, player), Map.of()));
        UUID third = new UUID(0, 3);
        TargetCandidate idleMob = new TargetCandidate(third, AggressorKind.HOSTILE_MOB, true, 9.0, false);
        // Once FIRST carries a load of 1, third is chosen instead, although its fifth flag is
        // false.
        assertEquals(Optional.of(third), planner.select(List.of(mob, idleMob), Map.of(FIRST, 1)));
        assertTrue(GolemDefensePlanner.urgent(AggressorKind.RAID_PARTICIPANT));
        assertFalse(GolemDefensePlanner.urgent(AggressorKind.HOSTILE_MOB));
        // A negative fourth value is rejected when the candidate is built.
        assertThrows(IllegalArgumentException.class,
                () -> new TargetCandidate(FIRST, AggressorKind.HOSTILE_MOB, false, -1.0, false));
    }

    @Test
    void generatedArmoryPlansCappedKitsAndSkipsProvisionedKeys() {
        Map<DefenseRole, Integer> roles = Map.of(DefenseRole.PROTECTOR, 1, DefenseRole.MELEE, 5, DefenseRole.SUPPORT, 1);
        // With 1 protector, 5 melee and 1 support, a budget of 24 gives a complete plan of 21
        // requests, including melee.1.iron_axe but not melee.2.iron_sword.
        GeneratedArmoryPlanner.Plan full = GeneratedArmoryPlanner.plan(roles, Set.of(), 24);
        assertTrue(full.complete());
        assertEquals(21, full.requests().size());
        Set<String> keys = full.requests().stream().map(GeneratedArmoryPlanner.StockRequest::key).collect(Collectors.toSet());
        assertTrue(keys.contains("melee.1.iron_axe"));
        assertFalse(keys.contains("melee.2.iron_sword"));

        // A budget of 10 gives only 6 requests and an incomplete plan.
        GeneratedArmoryPlanner.Plan partial = GeneratedArmoryPlanner.plan(roles, Set.of(), 10);
        assertFalse(partial.complete());
        assertEquals(6, partial.requests().size());

        Set<String> provisioned = new HashSet<>(keys);
        // Once every key is provisioned, no request is made even with a budget of 0.
        assertEquals(List.of(), GeneratedArmoryPlanner.plan(roles, provisioned, 0).requests());
        // The hash depends on content, not map instance, and changes when the role counts change.
        assertEquals(GeneratedArmoryPlanner.profileHash(Map.of("a", DefenseRole.MELEE), roles),
                GeneratedArmoryPlanner.profileHash(Map.of("a", DefenseRole.MELEE), Map.copyOf(roles)));
        assertNotEquals(GeneratedArmoryPlanner.profileHash(Map.of(), roles),
                GeneratedArmoryPlanner.profileHash(Map.of(), Map.of(DefenseRole.MELEE, 1)));
        UUID armory = UUID.randomUUID();
        // The level from seed 42 must be 1 or 2; an index request with a third argument of 0 is
        // rejected.
        int level = GeneratedArmoryPlanner.enchantmentLevel(42L, armory);
        assertTrue(level == 1 || level == 2);
        assertThrows(IllegalArgumentException.class, () -> GeneratedArmoryPlanner.enchantedArmorIndex(42L, armory, 0));
    }
}
