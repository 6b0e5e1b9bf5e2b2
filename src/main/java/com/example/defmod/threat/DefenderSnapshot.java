package com.example.defmod.threat;

import com.example.defmod.role.DefenseRole;

import java.util.Objects;
import java.util.UUID;

/** A defending villager as the threat rating and target planner see it. */
public record DefenderSnapshot(
        UUID villagerId,
        DefenseRole role,
        double healthRatio,
        double equipmentReadiness,
        boolean available,
        boolean routeAvailable) {
    public DefenderSnapshot {
        Objects.requireNonNull(villagerId, "villagerId");
        Objects.requireNonNull(role, "role");
    }
}
