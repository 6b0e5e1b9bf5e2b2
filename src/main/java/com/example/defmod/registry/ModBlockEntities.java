/*
 * Registers the armory rack block entity type under the mod's armory_rack id, tied to
 * ModBlocks.ARMORY_RACK. Registration runs when the class is first loaded; the empty initialize
 * lets callers force that load at a chosen time.
 */
package com.example.defmod.registry;

import com.example.defmod.DefensiveMod;
import com.example.defmod.block.entity.ArmoryRackBlockEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_7923;

public final class ModBlockEntities {
    public static final class_2591<ArmoryRackBlockEntity> ARMORY_RACK = class_2378.method_10230(
            class_7923.field_41181,
            DefensiveMod.id("armory_rack"),
            FabricBlockEntityTypeBuilder.create(ArmoryRackBlockEntity::new, ModBlocks.ARMORY_RACK).build());

    public static void initialize() {
    }

    private ModBlockEntities() {}
}
