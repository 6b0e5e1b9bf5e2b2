/*
 * Immutable tuning values for threat scoring, recovery and memory limits. The compact constructor
 * checks them once, so any DefenseTuning that exists holds valid numbers.
 */
package com.example.defmod.config;

/** Validated threat, recovery and memory values shared by every settlement. */
public record DefenseTuning(
		double localAlertThreshold,
		double fullDefenceThreshold,
		double playerThreatScore,
		double raidThreatScore,
		double childRiskBonus,
		double reachableGolemCapacity,
		double retreatHealthThreshold,
		long recoveryCooldownTicks,
		long dangerMemoryTtlTicks,
		int maximumDangerMemories,
		int maximumTransitionHistory) {
	/**
	 * The checks run in order, and the first failure throws IllegalArgumentException.
	 */
	public DefenseTuning {
		requireScore("localAlertThreshold", localAlertThreshold);
		requireScore("fullDefenceThreshold", fullDefenceThreshold);
		requireScore("playerThreatScore", playerThreatScore);
		requireScore("raidThreatScore", raidThreatScore);
		requireScore("childRiskBonus", childRiskBonus);
		requireScore("reachableGolemCapacity", reachableGolemCapacity);
		// Equal thresholds are allowed. For example, 0.5 and 0.5 pass, while a local threshold of
		// 0.6 with a full threshold of 0.5 fails.
		if (fullDefenceThreshold < localAlertThreshold) {
			throw new IllegalArgumentException("fullDefenceThreshold must not be below localAlertThreshold");
		}
		// A fraction from 0 to 1 inclusive; NaN and infinities fail the isFinite test.
		if (!Double.isFinite(retreatHealthThreshold) || retreatHealthThreshold < 0.0 || retreatHealthThreshold > 1.0) {
			throw new IllegalArgumentException("retreatHealthThreshold must be between 0 and 1");
		}
		// Zero is allowed for both tick counts.
		if (recoveryCooldownTicks < 0L || dangerMemoryTtlTicks < 0L) {
			throw new IllegalArgumentException("tick counts cannot be negative");
		}
		// At least 1, so the bounded memory and history can hold one entry.
		if (maximumDangerMemories < 1 || maximumTransitionHistory < 1) {
			throw new IllegalArgumentException("maximum counts must be at least 1");
		}
	}

	private static void requireScore(String name, double value) {
		// Scores may be any finite value of zero or more. NaN, infinities and negatives throw.
		if (!Double.isFinite(value) || value < 0.0) {
			throw new IllegalArgumentException(name + " must be finite and non-negative");
		}
	}
}
