/*
 * Pure decision helpers for defenders: pursue a target until it is within melee reach, then attack
 * only when reach, equip timing and cooldown all allow it.
 */
package com.example.defmod.combat;

public final class DefenderCombatPolicy {
	public static boolean shouldPursue(boolean targetWithinMeleeReach) {
		return !targetWithinMeleeReach;
	}

	public static boolean shouldPursue(double distanceSquared, double meleeRange) {
		// Comparing squared values avoids a square root. With meleeRange 2.0 the limit is 4.0, and
		// distanceSquared of exactly 4.0 counts as in reach.
		return distanceSquared > meleeRange * meleeRange;
	}

	public static boolean mayAttack(
		boolean targetWithinMeleeReach,
		boolean equippedThisTick,
		long currentTick,
		long lastAttackTick,
		long cooldownTicks
	) {
		// With lastAttackTick 100 and cooldownTicks 20, tick 119 is refused and tick 120 is
		// allowed. A tick on which equippedThisTick is true is always refused.
		return !equippedThisTick
			&& targetWithinMeleeReach
			&& currentTick - lastAttackTick >= cooldownTicks;
	}

	public static boolean mayAttack(
		double distanceSquared,
		double meleeRange,
		boolean equippedThisTick,
		long currentTick,
		long lastAttackTick,
		long cooldownTicks
	) {
		return mayAttack(
			!shouldPursue(distanceSquared, meleeRange),
			equippedThisTick,
			currentTick,
			lastAttackTick,
			cooldownTicks
		);
	}

	private DefenderCombatPolicy() {
	}
}
