/*
 * Smooths a reachable count across ticks, with the caller passing each returned Sample back as
 * previous on the next call. An equal or higher reading is accepted at once, while a drop keeps
 * the old stable count until the grace window since lastConfirmedTick runs out.
 */
package com.example.defmod.golem;

/** Holds a dropped reachable-golem count at its last stable value for a short grace period. */
public final class GolemCapacityStabilityPolicy {
    private GolemCapacityStabilityPolicy() {}

    public static Sample update(Sample previous, int reachableCount, int availableCount, long tick,
                                 long dropGraceTicks) {
        int available = Math.max(0, availableCount);
        int reachable = Math.clamp(reachableCount, 0, available);
        if (previous == null || reachable >= previous.stableCount()) {
            return new Sample(reachable, tick);
        }
        // With stable 5 confirmed at tick 100 and a grace of 20, reachable 3 at tick 115 keeps
        // Sample(5, 100), capped by available, while tick 121 returns Sample(3, 121).
        if (tick - previous.lastConfirmedTick() <= Math.max(0L, dropGraceTicks)) {
            return new Sample(Math.min(previous.stableCount(), available), previous.lastConfirmedTick());
        }
        return new Sample(reachable, tick);
    }

    public record Sample(int stableCount, long lastConfirmedTick) {
        public Sample {
            if (stableCount < 0) throw new IllegalArgumentException("stableCount must not be negative");
        }
    }
}
