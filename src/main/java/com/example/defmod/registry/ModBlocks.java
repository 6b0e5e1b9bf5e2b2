/*
 * Builds the mod's three block objects in static field initialisers, each through register.
 * register derives an id from the path and makes a settings object carrying a key for that id and
 * the given strength. It lets the factory construct the block from those settings, then hands the
 * block to class_2378.method_10230 under the same id and returns that call's result.
 */
package com.example.defmod.registry;

import com.example.defmod.DefensiveMod;
import com.example.defmod.block.ArmoryRackBlock;
import com.example.defmod.block.InfrastructureMarkerBlock;
import com.example.defmod.content.InfrastructureType;

import java.util.function.Function;

import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class ModBlocks {
    public static final class_2248 ARMORY_RACK = register("armory_rack", 2.5F, ArmoryRackBlock::new);
    public static final class_2248 GUARD_POST = register("guard_post", 2.0F,
            settings -> new InfrastructureMarkerBlock(InfrastructureType.GUARD_POST, settings));
    public static final class_2248 SHELTER_MARKER = register("shelter_marker", 1.0F,
            settings -> new InfrastructureMarkerBlock(InfrastructureType.SHELTER, settings));

    private static class_2248 register(String path, float strength, Function<class_4970.class_2251, class_2248> factory) {
        class_2960 id = DefensiveMod.id(path);
        class_2248 block = factory.apply(class_4970.class_2251.method_9637()
                .method_63500(class_5321.method_29179(class_7924.field_41254, id))
                .method_9632(strength));
        return class_2378.method_10230(class_7923.field_41175, id, block);
    }

    /**
     * Has no body: calling it only makes the JVM initialise this class, which runs the field
     * initialisers above.
     */
    public static void initialize() {
    }

    private ModBlocks() {}
}
