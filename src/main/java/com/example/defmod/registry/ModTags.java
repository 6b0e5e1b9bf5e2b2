/*
 * Declares eleven tag keys as constants: four over class_1299 types, six over class_1792 and one
 * over class_2248. Each key is made by class_6862.method_40092 from a registry key in class_7924
 * and an id built by DefensiveMod.id. Only the keys are created here; nothing in this class
 * decides which entries belong to a tag.
 */
package com.example.defmod.registry;

import com.example.defmod.DefensiveMod;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public final class ModTags {
    /**
     * The four keys up to ALLIED_ENTITIES share the registry key field_41266, so the id string
     * passed to DefensiveMod.id is all that tells them apart. A duplicated string would make two
     * constants name the same tag.
     */
    public static final class_6862<class_1299<?>> AGGRESSORS =
            class_6862.method_40092(class_7924.field_41266, DefensiveMod.id("aggressors"));
    public static final class_6862<class_1299<?>> HIGH_THREAT_AGGRESSORS =
            class_6862.method_40092(class_7924.field_41266, DefensiveMod.id("high_threat_aggressors"));
    public static final class_6862<class_1299<?>> IGNORED_ENTITIES =
            class_6862.method_40092(class_7924.field_41266, DefensiveMod.id("ignored_entities"));
    public static final class_6862<class_1299<?>> ALLIED_ENTITIES =
            class_6862.method_40092(class_7924.field_41266, DefensiveMod.id("allied_entities"));

    /**
     * The six keys from here to SUPPORT_SUPPLIES all use field_41197 and are typed over
     * class_1792, so they cannot be used where one of the class_1299 keys is expected.
     */
    public static final class_6862<class_1792> DEFENSIVE_WEAPONS =
            class_6862.method_40092(class_7924.field_41197, DefensiveMod.id("defensive_weapons"));
    public static final class_6862<class_1792> DEFENSIVE_SHIELDS =
            class_6862.method_40092(class_7924.field_41197, DefensiveMod.id("defensive_shields"));
    public static final class_6862<class_1792> DEFENSIVE_ARMOR =
            class_6862.method_40092(class_7924.field_41197, DefensiveMod.id("defensive_armor"));
    public static final class_6862<class_1792> RANGED_WEAPONS =
            class_6862.method_40092(class_7924.field_41197, DefensiveMod.id("ranged_weapons"));
    public static final class_6862<class_1792> RANGED_AMMUNITION =
            class_6862.method_40092(class_7924.field_41197, DefensiveMod.id("ranged_ammunition"));
    public static final class_6862<class_1792> SUPPORT_SUPPLIES =
            class_6862.method_40092(class_7924.field_41197, DefensiveMod.id("support_supplies"));

    /**
     * This is the one key over class_2248, built from field_41254.
     */
    public static final class_6862<class_2248> REPAIRABLE_BLOCKS =
            class_6862.method_40092(class_7924.field_41254, DefensiveMod.id("repairable_blocks"));

    /**
     * The class holds constants only, so construction is blocked.
     */
    private ModTags() {}
}
