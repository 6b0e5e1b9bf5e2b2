/*
 * Chooses the position that stands for a settlement. anchorFor returns the position the villager
 * holds under class_4140.field_18440 when that position belongs to this world, and otherwise the
 * villager's own position. anchorForInfrastructure asks anchorFor about the nearest villager
 * within the configured radius of pos.
 */
package com.example.defmod.server;

import com.example.defmod.config.DefensiveConfig;

import java.util.Comparator;

import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_4140;

public final class SettlementLocator {
    private SettlementLocator() {
    }

    public static class_2338 anchorFor(class_3218 world, class_1646 villager) {
        return villager.method_18868().method_18904(class_4140.field_18440)
                .filter(globalPos -> globalPos.comp_2207().equals(world.method_27983()))
                .map(globalPos -> globalPos.comp_2208().method_10062())
                .orElseGet(villager::method_24515);
    }

    public static class_2338 anchorForInfrastructure(class_3218 world, class_2338 pos) {
        double radius = DefensiveConfig.current().settlementRadius;
        // The region query can return villagers beyond the radius, so they are filtered by
        // method_10262 against radius squared. When none are left, pos is its own anchor.
        return world.method_8390(class_1646.class, new class_238(pos).method_1014(radius), class_1297::method_5805)
                .stream()
                .filter(villager -> villager.method_24515().method_10262(pos) <= radius * radius)
                .min(Comparator.comparingDouble(villager -> villager.method_24515().method_10262(pos)))
                .map(villager -> anchorFor(world, villager))
                .orElse(pos.method_10062());
    }
}
