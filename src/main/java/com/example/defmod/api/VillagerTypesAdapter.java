package com.example.defmod.api;

/** Implemented by a villager types mod and registered through {@link DefensiveVillagersApi}. */
public interface VillagerTypesAdapter {
}
