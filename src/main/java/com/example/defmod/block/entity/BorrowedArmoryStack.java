package com.example.defmod.block.entity;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1799;

/** A unit taken from an armory rack, with the reservation id it is marked with. */
public record BorrowedArmoryStack(
    UUID reservationId,
    class_1799 stack
) {
    public BorrowedArmoryStack {
        Objects.requireNonNull(reservationId, "reservationId");
        Objects.requireNonNull(stack, "stack");
    }
}
