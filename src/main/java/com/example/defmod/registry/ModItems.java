/*
 * Builds the mod's four item objects in static field initialisers and hands each to
 * class_2378.method_10230 under an id made from its path, after attaching a key for that id to
 * fresh settings. Three wrap the ModBlocks fields in class_1747 under matching paths, and the
 * DefenseLedgerItem gets method_7889(1) on its settings. Reading the ModBlocks fields forces that
 * class to initialise first, so the blocks exist before their items are built.
 */
package com.example.defmod.registry;

import com.example.defmod.DefensiveMod;
import com.example.defmod.item.DefenseLedgerItem;

import java.util.function.Function;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class ModItems {
    public static final class_1792 ARMORY_RACK = registerBlockItem("armory_rack", ModBlocks.ARMORY_RACK);
    public static final class_1792 GUARD_POST = registerBlockItem("guard_post", ModBlocks.GUARD_POST);
    public static final class_1792 SHELTER_MARKER = registerBlockItem("shelter_marker", ModBlocks.SHELTER_MARKER);
    public static final class_1792 DEFENSE_LEDGER = register("defense_ledger",
            settings -> new DefenseLedgerItem(settings.method_7889(1)));

    private static class_1792 registerBlockItem(String path, class_2248 block) {
        return register(path, settings -> new class_1747(block, settings));
    }

    private static class_1792 register(String path, Function<class_1792.class_1793, class_1792> factory) {
        class_2960 id = DefensiveMod.id(path);
        class_1792 item = factory.apply(new class_1792.class_1793()
                .method_63686(class_5321.method_29179(class_7924.field_41197, id)));
        return class_2378.method_10230(class_7923.field_41178, id, item);
    }

    public static void initialize() {
    }

    private ModItems() {}
}
