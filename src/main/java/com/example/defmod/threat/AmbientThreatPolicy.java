package com.example.defmod.threat;

/**
 * Decides whether an ordinary hostile near a settlement counts as a local
 * threat: it must have hurt or be targeting a protected entity, or stand
 * within the ambient radius and vertical limit of a villager.
 */
public final class AmbientThreatPolicy {
    private AmbientThreatPolicy() {
    }

    public static boolean shouldActivate(boolean recentlyDamagedProtected,
                                         boolean targetingProtected,
                                         double horizontalDistance,
                                         double verticalDistance,
                                         double radius,
                                         double verticalLimit) {
        if (recentlyDamagedProtected || targetingProtected) {
            return true;
        }
        return horizontalDistance <= radius && verticalDistance <= verticalLimit;
    }
}
