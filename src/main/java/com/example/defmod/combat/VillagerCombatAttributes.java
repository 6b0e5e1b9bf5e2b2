/*
 * Registers for class_1299.field_6077 the builder from class_1646.method_26955(), extended with
 * class_5134.field_23721 at BASE_ATTACK_DAMAGE. It then reads the registered set back and throws
 * IllegalStateException if that attribute is absent.
 */
package com.example.defmod.combat;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_5134;
import net.minecraft.class_5135;

public final class VillagerCombatAttributes {
	/**
	 * Default attack damage added to the villager attribute set.
	 */
	private static final double BASE_ATTACK_DAMAGE = 1.0;

	public static void register() {
		FabricDefaultAttributeRegistry.register(
			class_1299.field_6077,
			class_1646.method_26955()
				.method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
		);
		// The read-back check makes register() throw at once, so a missing attribute does not pass
		// silently.
		var attributes = class_5135.method_26873(class_1299.field_6077);
		if (!attributes.method_27310(class_5134.field_23721)) {
			throw new IllegalStateException("Villager combat attributes were not registered");
		}
	}

	private VillagerCombatAttributes() {
	}
}
