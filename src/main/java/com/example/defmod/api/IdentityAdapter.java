package com.example.defmod.api;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

/** Implemented by a villager identity mod and registered through {@link DefensiveVillagersApi}. */
public interface IdentityAdapter {
    void onDefenseEvent(DefenseLifecycleEvent event);

    Optional<class_2338> ownedHomeFor(class_3218 world, UUID villagerId);

    Optional<UUID> guardianFor(class_3218 world, UUID childId);

    List<UUID> trustedAdultsFor(class_3218 world, UUID childId);
}
