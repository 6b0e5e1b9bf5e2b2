package com.example.defmod.block.entity;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1304;

/**
 * Durable record of one borrowed unit. The borrowed stack itself is also
 * marked with the reservation id.
 */
public record ArmoryLoan(
    UUID reservationId,
    UUID villagerId,
    int originalSlot,
    String itemId,
    class_1304 equipmentSlot,
    boolean legacyRecoveryEligible,
    String reserveStockKey,
    long borrowedAtTick
) {
    public ArmoryLoan {
        Objects.requireNonNull(reservationId, "reservationId");
        Objects.requireNonNull(villagerId, "villagerId");
        Objects.requireNonNull(itemId, "itemId");
        Objects.requireNonNull(equipmentSlot, "equipmentSlot");
        Objects.requireNonNull(reserveStockKey, "reserveStockKey");
        if (originalSlot < 0) {
            throw new IllegalArgumentException("originalSlot cannot be negative");
        }
    }
}
