/*
 * Fills a generated armory rack with reserve gear sized to the defensive roles of the villagers
 * near it. provision counts the qualifying villagers per role, hashes that count together with the
 * role map, and returns early when the rack's stored schema version, hash and READY status already
 * match. Otherwise GeneratedArmoryPlanner turns the counts, the already-stocked keys and the free
 * slot count into requests. At most one armor request may be enchanted, a choice rolled once per
 * rack. Each request becomes a stack inserted under its key, and the result is stored back on the
 * rack.
 */
package com.example.defmod.equipment;

import com.example.defmod.DefensiveMod;
import com.example.defmod.block.entity.ArmoryRackBlockEntity;
import com.example.defmod.role.DefenseRole;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1893;
import net.minecraft.class_3218;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class GeneratedArmoryStocker {
    private GeneratedArmoryStocker() {}

    public static void provision(class_3218 world, ArmoryRackBlockEntity armory, List<class_1646> nearbyVillagers,
                          Map<String, DefenseRole> professionRoles) {
        // Racks that refuse stocking are left untouched, including their enchantment roll and
        // stored profile.
        if (!armory.canStock()) {
            return;
        }
        Map<DefenseRole, Integer> population = new EnumMap<>(DefenseRole.class);
        for (class_1646 villager : nearbyVillagers) {
            // Villagers for which method_6109 is true or method_5805 is false add nothing to the
            // counts.
            if (villager.method_6109() || !villager.method_5805()) {
                continue;
            }
            // Professions are matched by their registry id string, and ids missing from
            // professionRoles count as CIVILIAN.
            String professionId = class_7923.field_41195
                    .method_10221(villager.method_7231().method_16924()).toString();
            DefenseRole role = professionRoles.getOrDefault(professionId, DefenseRole.CIVILIAN);
            // CIVILIAN and REPAIR roles get no gear, so they never appear in the population map.
            if (role == DefenseRole.CIVILIAN || role == DefenseRole.REPAIR) {
                continue;
            }
            // Each role starts at 1 and rises per villager, so three villagers of one role give it
            // a count of 3.
            population.merge(role, 1, Integer::sum);
        }

        // The hash covers both the role mapping and the counts, so a change in either makes a
        // READY rack restock.
        String profileHash = GeneratedArmoryPlanner.profileHash(professionRoles, population);
        if (armory.stockSchemaVersion() == GeneratedArmoryPlanner.STOCK_SCHEMA_VERSION
                && profileHash.equals(armory.stockProfileHash()) && "READY".equals(armory.stockStatus())) {
            return;
        }

        GeneratedArmoryPlanner.Plan plan = GeneratedArmoryPlanner.plan(
                population, armory.provisionedStockKeys(), armory.freeStockSlots());
        List<GeneratedArmoryPlanner.StockRequest> armorRequests = plan.requests().stream()
                .filter(request -> isArmor(request.kind()))
                .toList();
        String enchantedArmor = null;
        int enchantmentLevel = 0;
        // The roll is marked complete even when shouldEnchant says no, so it happens once per
        // rack. It is deferred while the plan holds no armor request.
        if (!armory.enchantmentRollCompleted() && !armorRequests.isEmpty()) {
            if (GeneratedArmoryPlanner.shouldEnchant(world.method_8412(), armory.armoryId())) {
                int selected = GeneratedArmoryPlanner.enchantedArmorIndex(
                        world.method_8412(), armory.armoryId(), armorRequests.size());
                enchantedArmor = armorRequests.get(selected).key();
                enchantmentLevel = GeneratedArmoryPlanner.enchantmentLevel(world.method_8412(), armory.armoryId());
            }
            armory.completeEnchantmentRoll();
        }

        boolean insertedAll = true;
        List<String> inserted = new ArrayList<>();
        for (GeneratedArmoryPlanner.StockRequest request : plan.requests()) {
            class_1799 stack = createStack(request.kind());
            if (request.key().equals(enchantedArmor)) {
                // The level is capped at 2, so a returned 3 becomes 2. The enchantment is added
                // only if the registry holds it and it accepts this stack; otherwise the item
                // stays plain.
                int capped = Math.min(2, enchantmentLevel);
                world.method_30349().method_30530(class_7924.field_41265)
                        .method_10223(class_1893.field_9111.method_29177())
                        .filter(entry -> entry.comp_349().method_8192(stack))
                        .ifPresent(entry -> stack.method_7978(entry, capped));
            }
            // A failed insert does not stop the loop, so later requests are still tried, but the
            // rack is then recorded as incomplete.
            if (armory.insertReserve(stack, request.key())) {
                inserted.add(request.key());
            } else {
                insertedAll = false;
            }
        }
        // READY needs both a complete plan and a successful insert for every request.
        boolean complete = plan.complete() && insertedAll;
        armory.recordStockProfile(profileHash, complete);
        // A run that inserts nothing and ends complete writes no log line.
        if (!inserted.isEmpty() || !complete) {
            DefensiveMod.LOGGER.info("[armory] Generated rack {} provisioned {} reserve entries (status={})",
                    armory.armoryId(), inserted.size(), complete ? "READY" : "INCOMPLETE");
        }
    }

    /**
     * Gives one item per kind except 32 arrows, and each splash kind becomes a splash potion
     * holding its matching potion.
     */
    private static class_1799 createStack(GeneratedArmoryPlanner.StockKind kind) {
        return switch (kind) {
            case IRON_SWORD -> new class_1799(class_1802.field_8371);
            case IRON_AXE -> new class_1799(class_1802.field_8475);
            case SHIELD -> new class_1799(class_1802.field_8255);
            case IRON_HELMET -> new class_1799(class_1802.field_8743);
            case IRON_CHESTPLATE -> new class_1799(class_1802.field_8523);
            case IRON_LEGGINGS -> new class_1799(class_1802.field_8396);
            case IRON_BOOTS -> new class_1799(class_1802.field_8660);
            case BOW -> new class_1799(class_1802.field_8102);
            case ARROWS -> new class_1799(class_1802.field_8107, 32);
            case SPLASH_HEALING -> class_1844.method_57400(class_1802.field_8436, class_1847.field_8963);
            case SPLASH_REGENERATION -> class_1844.method_57400(class_1802.field_8436, class_1847.field_8986);
            case SPLASH_STRENGTH -> class_1844.method_57400(class_1802.field_8436, class_1847.field_8978);
            case SPLASH_POISON -> class_1844.method_57400(class_1802.field_8436, class_1847.field_8982);
            case SPLASH_HARMING -> class_1844.method_57400(class_1802.field_8436, class_1847.field_9004);
        };
    }

    /**
     * Only these four iron pieces can be picked for the enchantment.
     */
    private static boolean isArmor(GeneratedArmoryPlanner.StockKind kind) {
        return switch (kind) {
            case IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS -> true;
            default -> false;
        };
    }
}
