/*
 * Chooses one target id by a chain of orderings. Aggressor priority comes first, then the fewest
 * assignments in currentLoads, then whether the candidate is the current vanilla target, then the
 * nearest one. The id string is the final tie-break, so equal candidates resolve the same way on
 * each call. urgent flags the two kinds that hold the top priorities.
 */
package com.example.defmod.golem;

import com.example.defmod.threat.AggressorKind;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/** Produces deterministic, pack-spreading target choices without exposing Minecraft entities. */
public final class GolemDefensePlanner {
    /**
     * An empty candidate list yields an empty Optional, and a target missing from currentLoads
     * counts as load 0.
     */
    public Optional<UUID> select(List<TargetCandidate> candidates, Map<UUID, Integer> currentLoads) {
        Objects.requireNonNull(candidates, "candidates");
        Objects.requireNonNull(currentLoads, "currentLoads");
        // false sorts before true, so negating currentVanillaTarget favours the candidate that is
        // already targeted.
        return candidates.stream()
                .min(Comparator.comparingInt((TargetCandidate target) ->
                        priority(target.kind(), target.victimDamaged()))
                        .thenComparingInt(target -> currentLoads.getOrDefault(target.targetId(), 0))
                        .thenComparing(target -> !target.currentVanillaTarget())
                        .thenComparingDouble(TargetCandidate::distanceSquared)
                        .thenComparing(target -> target.targetId().toString()))
                .map(TargetCandidate::targetId);
    }

    public static boolean urgent(AggressorKind kind) {
        return kind == AggressorKind.HOSTILE_PLAYER || kind == AggressorKind.RAID_PARTICIPANT;
    }

    private static int priority(AggressorKind kind, boolean victimDamaged) {
        return switch (kind) {
            case HOSTILE_PLAYER -> 0;
            case RAID_PARTICIPANT -> 1;
            // A hostile mob that has damaged its victim (2) outranks one that has not (3), and
            // both rank below players and raid participants.
            case HOSTILE_MOB -> victimDamaged ? 2 : 3;
        };
    }

    public record TargetCandidate(UUID targetId, AggressorKind kind, boolean victimDamaged,
                                   double distanceSquared, boolean currentVanillaTarget) {
        public TargetCandidate {
            Objects.requireNonNull(targetId, "targetId");
            Objects.requireNonNull(kind, "kind");
            // Rejecting NaN, infinite and negative values keeps distance ordering meaningful.
            if (!Double.isFinite(distanceSquared) || distanceSquared < 0) {
                throw new IllegalArgumentException("distanceSquared must be finite and non-negative");
            }
        }
    }
}
