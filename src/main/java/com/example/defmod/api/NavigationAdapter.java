package com.example.defmod.api;

import net.minecraft.class_1646;
import net.minecraft.class_3218;

/** Implemented by a villager AI mod and registered through {@link DefensiveVillagersApi}. */
public interface NavigationAdapter {
    RouteResult request(class_3218 world, class_1646 villager, MovementIntent intent);
}
