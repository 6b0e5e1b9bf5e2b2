/*
 * Scores how well a stack suits a slot for a defence role, higher being better. The score sums
 * weighted attribute modifiers for the slot, an integer sum from the stack, a ratio term for
 * stacks passing method_7963, and flat 75-point role bonuses for certain items.
 */
package com.example.defmod.equipment;

import com.example.defmod.role.DefenseRole;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_5134;

/** Pure, profession-independent item scoring. */
public final class EquipmentPreference {
	public static double score(class_1799 stack, class_1304 slot, DefenseRole role) {
		// One-element array so the lambda can add to it.
		double[] score = { 0.0 };
		stack.method_57354(slot, (attribute, modifier) -> {
			double value = modifier.comp_2449();
			// Only five attributes count, each with its own weight; a value of 2.0 on the first
			// adds 200, and negative values subtract.
			if (attribute.equals(class_5134.field_23721)) score[0] += value * 100.0;
			else if (attribute.equals(class_5134.field_23724)) score[0] += value * 90.0;
			else if (attribute.equals(class_5134.field_23725)) score[0] += value * 35.0;
			else if (attribute.equals(class_5134.field_23723)) score[0] += value * 8.0;
			else if (attribute.equals(class_5134.field_23718)) score[0] += value * 25.0;
		});
		// Sums every int value in the map and weights it by 12, so values 3 and 1 add 48.
		score[0] += stack.method_58657().method_57539().stream()
				.mapToInt(Object2IntMap.Entry::getIntValue).sum() * 12.0;
		if (stack.method_7963()) {
			// Adds up to 10 scaled by the ratio, with the divisor floored at 1; 250 and 50 give 10
			// × 200 / 250 = 8.
			score[0] += 10.0 * (stack.method_7936() - stack.method_7919())
					/ Math.max(1.0, stack.method_7936());
		}
		// Bonuses need both the item and the role to match, so the same item scores 75 lower for
		// other roles.
		if (stack.method_31574(class_1802.field_8255) && role == DefenseRole.PROTECTOR) score[0] += 75.0;
		if ((stack.method_31574(class_1802.field_8102) || stack.method_31574(class_1802.field_8399))
				&& role == DefenseRole.RANGED) {
			score[0] += 75.0;
		}
		return score[0];
	}

	private EquipmentPreference() {}
}
