/*
 * Greedily assigns front-line defenders to threats and returns a map from defender villager id to
 * aggressor id. Eligible defenders act in order of descending capacity weight. Each takes the
 * threat with the lowest cost: squared distance, plus 64 per defender already on that threat,
 * minus 36 if it was the defender's previous target, minus four times its severity. The growing
 * per-threat loads push later defenders toward other threats.
 */
package com.example.defmod.settlement;

import com.example.defmod.threat.DefenderSnapshot;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToDoubleBiFunction;

public final class TargetAssignmentPlanner {
    private static final double ASSIGNED_TARGET_DISTANCE_PENALTY = 64.0;
    private static final double STICKY_TARGET_BONUS = 36.0;
    private static final double SEVERITY_BONUS_SCALE = 4.0;

    public Map<UUID, UUID> assign(List<DefenderSnapshot> defenders, List<ThreatTarget> threats) {
        // With zero distances and no history, cost is 64×load − 4×severity. For severities 10 and
        // 2, the first defender takes 10 (−40 vs −8) and the second takes 2 (24 vs −8).
        return assign(defenders, threats, Map.of(), (defender, aggressor) -> 0.0);
    }

    public Map<UUID, UUID> assign(List<DefenderSnapshot> defenders,
                                  List<ThreatTarget> threats,
                                  Map<UUID, UUID> previousAssignments,
                                  ToDoubleBiFunction<UUID, UUID> distanceSquared) {
        // Higher-capacity defenders choose first, while loads are lowest; ids break ties so the
        // order is repeatable.
        List<DefenderSnapshot> eligible = defenders.stream()
                .filter(defender -> defender.available() && defender.routeAvailable())
                .filter(defender -> defender.role().frontLineRole())
                .sorted(Comparator.comparingDouble((DefenderSnapshot defender) ->
                        defender.role().capacityWeight()).reversed()
                        .thenComparing(DefenderSnapshot::villagerId))
                .toList();
        List<ThreatTarget> orderedThreats = threats.stream()
                .sorted(Comparator.comparingDouble(ThreatTarget::severity).reversed()
                        .thenComparing(ThreatTarget::aggressorId))
                .toList();
        // Returning early also guarantees that orElseThrow below always finds a threat.
        if (eligible.isEmpty() || orderedThreats.isEmpty()) {
            return Map.of();
        }

        Map<UUID, Integer> loads = new HashMap<>();
        Map<UUID, UUID> assignments = new LinkedHashMap<>();
        for (DefenderSnapshot defender : eligible) {
            // When costs are equal, the higher-severity threat wins, then the lower aggressor id.
            ThreatTarget target = orderedThreats.stream()
                    .min(Comparator.comparingDouble((ThreatTarget threat) ->
                            assignmentCost(
                                    defender.villagerId(),
                                    threat,
                                    loads,
                                    previousAssignments,
                                    distanceSquared
                            )
                    ).thenComparing(Comparator.comparingDouble(ThreatTarget::severity).reversed())
                            .thenComparing(ThreatTarget::aggressorId))
                    .orElseThrow();
            assignments.put(defender.villagerId(), target.aggressorId());
            loads.merge(target.aggressorId(), 1, Integer::sum);
        }
        // Map.copyOf gives an unmodifiable map whose iteration order is unspecified, so the
        // insertion order of the LinkedHashMap is not kept.
        return Map.copyOf(assignments);
    }

    private static double assignmentCost(UUID defenderId,
                                         ThreatTarget threat,
                                         Map<UUID, Integer> loads,
                                         Map<UUID, UUID> previousAssignments,
                                         ToDoubleBiFunction<UUID, UUID> distanceSquared) {
        double distance = distanceSquared.applyAsDouble(defenderId, threat.aggressorId());
        // NaN, infinite or negative distances become a large finite cost, so such threats rank
        // behind reachable ones without the added terms producing NaN.
        if (!Double.isFinite(distance) || distance < 0.0) {
            distance = Double.MAX_VALUE / 4.0;
        }
        double loadPenalty = loads.getOrDefault(threat.aggressorId(), 0) * ASSIGNED_TARGET_DISTANCE_PENALTY;
        // A defender with no previous assignment gets null here, which never equals an id, so it
        // gets no bonus.
        double stickyBonus = threat.aggressorId().equals(previousAssignments.get(defenderId))
                ? STICKY_TARGET_BONUS
                : 0.0;
        return distance + loadPenalty - stickyBonus - threat.severity() * SEVERITY_BONUS_SCALE;
    }
}
