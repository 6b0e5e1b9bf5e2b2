/*
 * Defines two model layers for defensive villager armor and registers their geometry with Fabric's
 * EntityModelLayerRegistry. The two layers share one id and differ by the names "inner" and
 * "outer". VillagerArmorFeatureRenderer loads the geometry registered here.
 */
package com.example.defmod.client.render;

import com.example.defmod.DefensiveMod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.minecraft.class_5601;

@Environment(EnvType.CLIENT)
public final class DefensiveModelLayers {
    public static final class_5601 VILLAGER_INNER_ARMOR = new class_5601(DefensiveMod.id("villager_defense_armor"), "inner");
    public static final class_5601 VILLAGER_OUTER_ARMOR = new class_5601(DefensiveMod.id("villager_defense_armor"), "outer");

    public static void initialize() {
        // Inner uses dilation 0.2 and outer uses 0.35, so the outer shell sits 0.15 further out.
        EntityModelLayerRegistry.registerModelLayer(VILLAGER_INNER_ARMOR, () -> VillagerDefenseArmorModel.texturedModelData(0.2F));
        EntityModelLayerRegistry.registerModelLayer(VILLAGER_OUTER_ARMOR, () -> VillagerDefenseArmorModel.texturedModelData(0.35F));
    }

    private DefensiveModelLayers() {
    }
}
