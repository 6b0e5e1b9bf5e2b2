package com.example.defmod.role;

import java.util.Objects;
import java.util.UUID;

/** The facts about a villager that decide whether it may take a defence role. */
public record VillagerProfile(
        UUID villagerId,
        String professionId,
        boolean adult,
        double healthRatio,
        boolean alive,
        boolean exemptFromDuty,
        boolean incapacitated,
        boolean equipmentAvailable) {
    public VillagerProfile {
        Objects.requireNonNull(villagerId, "villagerId");
        Objects.requireNonNull(professionId, "professionId");
    }
}
