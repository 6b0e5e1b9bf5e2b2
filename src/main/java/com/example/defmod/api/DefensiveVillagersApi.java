/*
 * Static facade between this mod and optional companion mods. Companions register up to three
 * adapters (identity, navigation, villager types), and callers read them back as Optional values.
 * A second registration with a different adapter is rejected. Distress reports and
 * generated-armory registrations go to ServerDefenseCoordinator after null checks. Lifecycle
 * events go to the identity adapter only if one is registered.
 */
package com.example.defmod.api;

import com.example.defmod.DefensiveMod;
import com.example.defmod.server.ServerDefenseCoordinator;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

public final class DefensiveVillagersApi {

    public static final String API_VERSION = "2";

    /**
     * Each field stays null until its register method runs. Readers must handle the empty case
     * through the Optional accessors.
     */
    private static volatile IdentityAdapter identityAdapter;
    private static volatile NavigationAdapter navigationAdapter;
    private static volatile VillagerTypesAdapter villagerTypesAdapter;

    /**
     * Logs once for each known companion mod that Fabric reports as loaded but whose adapter is
     * still null. If the adapter is already registered, or the mod is absent, nothing is logged.
     */
    public static void initialize() {
        logDetectedButUnregistered("villageridentitymod", identityAdapter);
        logDetectedButUnregistered("villageraimod", navigationAdapter);
        logDetectedButUnregistered("villagertypesmod", villagerTypesAdapter);
    }

    public static void registerIdentityAdapter(IdentityAdapter adapter) {
        identityAdapter = registerOnce("Identity", identityAdapter, adapter);
    }

    public static void registerNavigationAdapter(NavigationAdapter adapter) {
        navigationAdapter = registerOnce("Villager AI", navigationAdapter, adapter);
    }

    public static void registerVillagerTypesAdapter(VillagerTypesAdapter adapter) {
        villagerTypesAdapter = registerOnce("Villager Types", villagerTypesAdapter, adapter);
    }

    public static Optional<IdentityAdapter> identity() {
        return Optional.ofNullable(identityAdapter);
    }

    public static Optional<NavigationAdapter> navigation() {
        return Optional.ofNullable(navigationAdapter);
    }

    public static Optional<VillagerTypesAdapter> villagerTypes() {
        return Optional.ofNullable(villagerTypesAdapter);
    }

    /**
     * A null signal fails here with a NullPointerException naming "signal", before it reaches the
     * coordinator.
     */
    public static void reportLocalDistress(LocalDistressSignal signal) {
        ServerDefenseCoordinator.onLocalDistress(Objects.requireNonNull(signal, "signal"));
    }

    /**
     * Each argument is null-checked with its own name. The boolean comes straight from
     * ServerDefenseCoordinator.registerGeneratedArmory.
     */
    public static boolean registerGeneratedArmory(class_3218 world, class_2338 pos, UUID villageId) {
        return ServerDefenseCoordinator.registerGeneratedArmory(
            Objects.requireNonNull(world, "world"),
            Objects.requireNonNull(pos, "pos"),
            Objects.requireNonNull(villageId, "villageId")
        );
    }

    /**
     * Copies the volatile field into a local so the null check and the call use the same adapter.
     * With no identity adapter, the event is silently dropped.
     */
    public static void emit(DefenseLifecycleEvent event) {
        IdentityAdapter adapter = identityAdapter;
        if (adapter != null) {
            adapter.onDefenseEvent(event);
        }
    }

    /**
     * Throws NullPointerException for a null adapter and IllegalStateException when a different
     * adapter already holds the slot. Re-registering the same instance passes and logs again.
     */
    private static <T> T registerOnce(String name, T existing, T adapter) {
        Objects.requireNonNull(adapter, "adapter");
        if (existing != null && existing != adapter) {
            throw new IllegalStateException(name + " adapter is already registered");
        }
        DefensiveMod.LOGGER.info("Registered optional {} capability", name);
        return adapter;
    }

    /**
     * Logs only when the mod is loaded and no adapter has arrived yet.
     */
    private static void logDetectedButUnregistered(String modId, Object adapter) {
        if (FabricLoader.getInstance().isModLoaded(modId) && adapter == null) {
            DefensiveMod.LOGGER.info(
                "Optional mod {} is present; waiting for its Defensive Villagers capability registration",
                modId
            );
        }
    }

    private DefensiveVillagersApi() {}
}
