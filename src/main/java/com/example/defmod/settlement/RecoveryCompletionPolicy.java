package com.example.defmod.settlement;

/**
 * Pure completion predicate for RECOVERY. The state may leave RECOVERY only
 * after the minimum recovery time and when no loan remains outstanding.
 */
public final class RecoveryCompletionPolicy {
    private RecoveryCompletionPolicy() {
    }

    public static boolean mayComplete(long ticksInRecovery,
                                      long minimumRecoveryTicks,
                                      int outstandingLoans) {
        if (ticksInRecovery < 0L || minimumRecoveryTicks < 0L || outstandingLoans < 0) {
            throw new IllegalArgumentException("recovery values cannot be negative");
        }
        return ticksInRecovery >= minimumRecoveryTicks && outstandingLoans == 0;
    }
}
