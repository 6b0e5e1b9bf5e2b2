package com.example.defmod.api;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_3218;

/** Reported by another mod when one of its villagers is attacked. */
public record LocalDistressSignal(class_3218 world, UUID victimId, UUID aggressorId, long tick) {
    public LocalDistressSignal {
        Objects.requireNonNull(world, "world");
        Objects.requireNonNull(victimId, "victimId");
        Objects.requireNonNull(aggressorId, "aggressorId");
    }
}
