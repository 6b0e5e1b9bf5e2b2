package com.example.defmod.combat;

import com.example.defmod.role.DefenseRole;

/**
 * Raising a shield is intentional for Protector villagers; it is not a consequence
 * of arbitrarily carrying offhand equipment.
 */
public final class ProtectorShieldPolicy {
	public static boolean shouldRaise(
		DefenseRole role,
		boolean shieldEquipped,
		boolean hasLiveTarget,
		boolean readyToAttack,
		long currentTick,
		long disabledUntilTick
	) {
		return role == DefenseRole.PROTECTOR
			&& shieldEquipped
			&& hasLiveTarget
			&& !readyToAttack
			&& currentTick >= disabledUntilTick;
	}

	private ProtectorShieldPolicy() {
	}
}
