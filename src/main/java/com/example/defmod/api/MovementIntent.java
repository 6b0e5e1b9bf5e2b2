package com.example.defmod.api;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2338;

/** A movement request handed to the navigation adapter: towards an entity or a position. */
public record MovementIntent(
        MovementIntentType type,
        Optional<UUID> targetEntityId,
        Optional<class_2338> targetPosition,
        double speed,
        double completionRange) {
    public MovementIntent {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(targetEntityId, "targetEntityId");
        Objects.requireNonNull(targetPosition, "targetPosition");
    }
}
