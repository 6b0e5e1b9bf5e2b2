package com.example.defmod.server;

public final class DefenseEngagementPolicy {
    /** Plain world coordinates used by the engagement checks. */
    public record Position(double x, double y, double z) {
        private double horizontalSquaredDistanceTo(Position other) {
            double dx = x - other.x;
            double dz = z - other.z;
            return dx * dx + dz * dz;
        }
    }

    private DefenseEngagementPolicy() {}

    /** A golem may engage only when both it and the target are horizontally
        within the pursuit boundary of the anchor, the target is within the
        golem's search radius, and all three heights lie within the vertical
        limit of each other. Any negative limit forbids engagement. */
    public static boolean golemMayEngage(
            Position anchor,
            Position golem,
            Position target,
            double threatBoundary,
            double searchRadius,
            double verticalLimit) {
        if (threatBoundary < 0.0D
                || searchRadius < 0.0D
                || verticalLimit < 0.0D) {
            return false;
        }
        double threatLimit = threatBoundary * threatBoundary;
        return anchor.horizontalSquaredDistanceTo(golem) <= threatLimit
                && anchor.horizontalSquaredDistanceTo(target) <= threatLimit
                && golem.horizontalSquaredDistanceTo(target)
                        <= searchRadius * searchRadius
                && Math.abs(golem.y() - anchor.y()) <= verticalLimit
                && Math.abs(target.y() - anchor.y()) <= verticalLimit
                && Math.abs(target.y() - golem.y()) <= verticalLimit;
    }

    /** Checks the target against a horizontal radius and a separate vertical
        allowance around the anchor. Any negative limit rejects the target. */
    public static boolean targetWithinSettlementBoundary(
            Position anchor,
            Position target,
            double threatBoundary,
            double searchRadius) {
        if (threatBoundary < 0.0D || searchRadius < 0.0D) {
            return false;
        }
        return anchor.horizontalSquaredDistanceTo(target)
                        <= threatBoundary * threatBoundary
                && Math.abs(target.y() - anchor.y()) <= searchRadius;
    }

    /** A player stays hostile until more than the (non-negative) memory
        duration has passed since their last attack. */
    public static boolean hostilePlayerExpired(
            long lastAttackTick,
            long now,
            long threatMemoryTicks) {
        return now - lastAttackTick
                > Math.max(0L, threatMemoryTicks);
    }
}
