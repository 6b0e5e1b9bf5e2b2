/*
 * Chooses, from tick counts, whether a movement request should be issued now, left running, or
 * held back until a retry tick.
 */
package com.example.defmod.navigation;

public final class MovementRetryPolicy {
    public enum Decision {
        ATTEMPT,
        KEEP_CURRENT_REQUEST,
        WAIT_FOR_RETRY
    }

    private MovementRetryPolicy() {}

    /**
     * Passes true for currentRequestActive, so a same-target call inside the refresh interval
     * yields KEEP_CURRENT_REQUEST.
     */
    public static Decision decide(
            long now,
            long retryAfterTick,
            long lastAttemptTick,
            boolean sameTarget,
            long refreshIntervalTicks) {
        return decide(now, retryAfterTick, lastAttemptTick, sameTarget, refreshIntervalTicks, true);
    }

    /**
     * Checks run in order and the first match wins. A non-positive interval throws. A same target
     * before retryAfterTick waits. A same target attempted fewer than refreshIntervalTicks ago is
     * kept or attempted. Anything else, including any different target, is attempted. Example:
     * now=105, retryAfterTick=100, lastAttemptTick=100, interval=20 gives 5<20, so
     * KEEP_CURRENT_REQUEST. A negative lastAttemptTick skips the interval check.
     */
    public static Decision decide(
            long now,
            long retryAfterTick,
            long lastAttemptTick,
            boolean sameTarget,
            long refreshIntervalTicks,
            boolean currentRequestActive) {
        if (refreshIntervalTicks <= 0L) {
            throw new IllegalArgumentException("refreshIntervalTicks must be positive");
        }
        if (sameTarget && now < retryAfterTick) {
            return Decision.WAIT_FOR_RETRY;
        }
        if (sameTarget
                && lastAttemptTick >= 0L
                && now - lastAttemptTick < refreshIntervalTicks) {
            // Within the refresh interval an active request is kept; an inactive
            // one may be attempted again at once.
            return currentRequestActive ? Decision.KEEP_CURRENT_REQUEST : Decision.ATTEMPT;
        }
        return Decision.ATTEMPT;
    }
}
