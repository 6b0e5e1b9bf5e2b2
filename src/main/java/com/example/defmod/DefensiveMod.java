/*
 * Fabric mod entry point: onInitialize loads the config, then calls each subsystem's static
 * initializer in a fixed sequence, and hands the loaded config to ServerDefenseCoordinator. The
 * static id helper puts this mod's namespace on a path.
 */
package com.example.defmod;

import com.example.defmod.api.DefensiveVillagersApi;
import com.example.defmod.combat.VillagerCombatAttributes;
import com.example.defmod.command.DefenseCommands;
import com.example.defmod.config.DefensiveConfig;
import com.example.defmod.equipment.GeneratedArmoryMarkers;
import com.example.defmod.network.ModNetworking;
import com.example.defmod.registry.ModBlockEntities;
import com.example.defmod.registry.ModBlocks;
import com.example.defmod.registry.ModItems;
import com.example.defmod.registry.ModPointsOfInterest;
import com.example.defmod.server.ServerDefenseCoordinator;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefensiveMod implements ModInitializer {

    public static final String MOD_ID = "defensivemod";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // The config is loaded before anything else because ServerDefenseCoordinator.initialize
        // takes it as an argument; the other initializers take no arguments.
        DefensiveConfig config = DefensiveConfig.load();
        VillagerCombatAttributes.register();
        ModBlocks.initialize();
        ModPointsOfInterest.initialize();
        ModBlockEntities.initialize();
        ModItems.initialize();
        GeneratedArmoryMarkers.initialize();
        ModNetworking.initialize();
        DefensiveVillagersApi.initialize();
        ServerDefenseCoordinator.initialize(config);
        DefenseCommands.initialize();
        LOGGER.info("Defensive Villagers initialized with server-authoritative settlement coordination");
    }

    /**
     * Builds a class_2960 from MOD_ID and the given path, so callers pass only the path, for
     * example "armory" paired with "defensivemod".
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }
}
