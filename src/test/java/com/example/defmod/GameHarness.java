/*
 * Gives the game tests one place to start servers, spawn villagers and players around a fixed
 * meeting point, place items as blocks, find the settlement there and tick until a condition
 * holds. The static worlds counter rises with each server start and is appended to player names.
 */
package com.example.defmod;

import com.example.defmod.server.DefenseSettlement;
import com.example.defmod.server.DefensiveWorldState;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3852;
import net.minecraft.server.MinecraftServer;

/** Starts stand-in servers in the test game folder and builds small villages the way the game would. */
public final class GameHarness {
    public static final class_2338 MEETING_POINT = new class_2338(0, 64, 0);
    /**
     * Counts every server started in this JVM and is never reset.
     */
    private static int worlds;

    public static MinecraftServer startServer() {
        worlds++;
        // A random folder name keeps each server's world apart from every other run.
        return new MinecraftServer(FabricLoader.getInstance().getGameDir().resolve("world-" + UUID.randomUUID())).start();
    }

    public static class_1646 villager(class_3218 world, class_3852 profession, double x, double z) {
        // Every villager is spawned with MEETING_POINT as its second argument, at height 64.
        return world.spawnVillager(profession, MEETING_POINT, x, 64.0, z);
    }

    public static class_3222 player(MinecraftServer server, double x, double z) {
        // The name depends only on the server count, so every player made by this helper for one
        // server gets the same name.
        return server.method_3760().addPlayer("Steve" + worlds, x, 64.0, z);
    }

    public static void place(class_3222 player, class_1792 item, class_2338 pos) {
        player.give(new class_1799(item));
        player.placeBlock(pos);
    }

    public static DefenseSettlement settlement(class_3218 world) {
        // Searches within 64 of MEETING_POINT and throws from orElseThrow when no settlement is
        // found.
        return DefensiveWorldState.get(world).nearest(MEETING_POINT, 64.0).orElseThrow();
    }

    /** The items lying on the ground in the world, as dropped stacks. */
    public static List<class_1792> drops(class_3218 world) {
        return world.allEntities().stream().filter(class_1542.class::isInstance)
                .map(entity -> ((class_1542) entity).method_6983().method_7909()).toList();
    }

    public static boolean tickUntil(MinecraftServer server, BooleanSupplier done, int maximumTicks) {
        // The condition is checked before each tick and once more after the loop, so the result
        // reflects the final state even with a budget of 0.
        for (int tick = 0; tick < maximumTicks && !done.getAsBoolean(); tick++) {
            server.tick();
        }
        return done.getAsBoolean();
    }

    private GameHarness() {}
}
