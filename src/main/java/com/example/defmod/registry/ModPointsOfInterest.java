/*
 * Passes each of the three ModBlocks blocks to PointOfInterestHelper.register under its own path,
 * with ticket count and search distance both 1. Nothing happens until initialize is called.
 */
package com.example.defmod.registry;

import com.example.defmod.DefensiveMod;

import net.fabricmc.fabric.api.object.builder.v1.world.poi.PointOfInterestHelper;
import net.minecraft.class_2248;

public final class ModPointsOfInterest {
    public static void initialize() {
        register("armory_rack", ModBlocks.ARMORY_RACK);
        register("guard_post", ModBlocks.GUARD_POST);
        register("shelter_marker", ModBlocks.SHELTER_MARKER);
    }

    private static void register(String path, class_2248 block) {
        PointOfInterestHelper.register(DefensiveMod.id(path), 1, 1, block);
    }

    private ModPointsOfInterest() {}
}
