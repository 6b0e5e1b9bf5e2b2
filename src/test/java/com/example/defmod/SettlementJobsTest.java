/*
 * Integration tests that boot a game server through GameHarness, set up villagers, blocks and
 * attackers, and check how a settlement reacts. They cover config loading and reload, formation
 * and persistence across a restart, escalation by attacker kind, role assignment, operator
 * commands and the public API hooks. Each test starts its own server, but the identity and
 * navigation adapters are registered with DefensiveVillagersApi once per JVM and kept in static
 * fields, so later tests reuse them and filter recorded data by world. The run helper drives the
 * /defensivemod command tree and flattens feedback and errors into plain strings for exact
 * comparison.
 */
package com.example.defmod;

import static com.example.defmod.GameHarness.place;
import static com.example.defmod.GameHarness.player;
import static com.example.defmod.GameHarness.settlement;
import static com.example.defmod.GameHarness.tickUntil;
import static com.example.defmod.GameHarness.villager;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.defmod.api.DefenseLifecycleEvent;
import com.example.defmod.api.DefensiveVillagersApi;
import com.example.defmod.api.IdentityAdapter;
import com.example.defmod.api.LocalDistressSignal;
import com.example.defmod.api.MovementIntent;
import com.example.defmod.api.MovementIntentType;
import com.example.defmod.api.RouteResult;
import com.example.defmod.block.entity.ArmoryRackBlockEntity;
import com.example.defmod.config.DefensiveConfig;
import com.example.defmod.content.InfrastructureType;
import com.example.defmod.registry.ModBlocks;
import com.example.defmod.registry.ModItems;
import com.example.defmod.role.DefenseRole;
import com.example.defmod.server.DefenseSettlement;
import com.example.defmod.server.DefensiveWorldState;
import com.example.defmod.settlement.SettlementState;
import com.example.defmod.threat.AggressorKind;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3852;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class SettlementJobsTest {
    /**
     * Shared across tests because DefensiveVillagersApi accepts only one identity adapter;
     * apiAdaptersDistressAndGeneratedArmories shows that registering a second, different instance
     * throws IllegalStateException.
     */
    private static RecordingIdentityAdapter identity;
    private static List<MovementIntent> routes;

    /**
     * Records every lifecycle event and answers each identity query with an empty result, so no
     * owned home, guardian or trusted adult is ever reported back into the defence logic.
     */
    public static class RecordingIdentityAdapter implements IdentityAdapter {
        /**
         * Lives as long as the adapter does, so it collects events from every server started in
         * this JVM; eventsIn narrows them to one world.
         */
        public final List<DefenseLifecycleEvent> events = new CopyOnWriteArrayList<>();

        @Override
        public void onDefenseEvent(DefenseLifecycleEvent event) { events.add(event); }

        @Override
        public Optional<class_2338> ownedHomeFor(class_3218 world, UUID villagerId) { return Optional.empty(); }

        @Override
        public Optional<UUID> guardianFor(class_3218 world, UUID childId) { return Optional.empty(); }

        @Override
        public List<UUID> trustedAdultsFor(class_3218 world, UUID childId) { return List.of(); }

        /**
         * Filters by reference identity of the world, so events from servers started by earlier
         * tests, which reuse this adapter, do not leak into a test's assertions; a world with no
         * events yields an empty list.
         */
        public List<DefenseLifecycleEvent> eventsIn(class_3218 world) {
            return events.stream().filter(event -> event.world() == world).toList();
        }
    }

    /**
     * Creates and registers the recorder on the first call and returns the same instance
     * afterwards; synchronized so two concurrent first calls cannot both register, since the
     * second registration would throw.
     */
    public static synchronized RecordingIdentityAdapter identityAdapter() {
        if (identity == null) {
            identity = new RecordingIdentityAdapter();
            DefensiveVillagersApi.registerIdentityAdapter(identity);
        }
        return identity;
    }

    /**
     * Same once-only pattern for navigation: the registered lambda appends each MovementIntent it
     * is asked to route and answers RouteResult.NOT_HANDLED instead of taking the route over.
     */
    public static synchronized List<MovementIntent> navigationRequests() {
        if (routes == null) {
            routes = new CopyOnWriteArrayList<>();
            DefensiveVillagersApi.registerNavigationAdapter((world, villager, intent) -> {
                routes.add(intent);
                return RouteResult.NOT_HANDLED;
            });
        }
        return routes;
    }

    /**
     * Runs "/defensivemod <command>" through the server's dispatcher and returns the source's
     * feedback lines followed by its error lines, each error prefixed "error: ". A permission
     * failure therefore comes back as a single "error: ..." entry, which
     * commandsAnswerAndGuardOperatorActions relies on.
     */
    private static List<String> run(class_2168 source, String command) {
        source.method_9211().method_3734().execute(source, "/defensivemod " + command);
        List<String> answers = new ArrayList<>(source.feedback.stream().map(class_2561::getString).toList());
        source.errors.forEach(text -> answers.add("error: " + text.getString()));
        return answers;
    }

    /**
     * Deals 1.0 damage through method_5643 with a source built from the attacker: method_48802
     * when the attacker is a class_1657, method_48812 for any other entity. The aggressor-kind
     * assertions depend on this split.
     */
    private static void hurt(class_1646 villager, class_1309 attacker) {
        var sources = villager.method_37908().method_48963();
        villager.method_5643(attacker instanceof class_1657 player ? sources.method_48802(player)
                : sources.method_48812(attacker), 1.0F);
    }

    /**
     * Places an armory rack as a player standing at (0, -20), then puts one class_1799 of
     * class_1802.field_8371 into each of slots 0 to swords - 1. The cast fails with
     * ClassCastException if placement did not leave an ArmoryRackBlockEntity at pos.
     */
    private static ArmoryRackBlockEntity rack(MinecraftServer server, class_2338 pos, int swords) {
        place(player(server, 0, -20), ModItems.ARMORY_RACK, pos);
        ArmoryRackBlockEntity rack = (ArmoryRackBlockEntity) server.method_30002().method_8321(pos);
        for (int slot = 0; slot < swords; slot++) {
            rack.method_5447(slot, new class_1799(class_1802.field_8371));
        }
        return rack;
    }

    @Test
    void configIsWrittenReadValidatedAndReloaded() throws Exception {
        // Deleting the file first makes load write fresh defaults, so the reads below see a radius
        // of 48 and the PROTECTOR mapping for the armorer.
        Path file = FabricLoader.getInstance().getConfigDir().resolve("defensivemod.json");
        MinecraftServer server = GameHarness.startServer();
        villager(server.method_30002(), class_3852.field_17056, 2, 2);
        try {
            Files.deleteIfExists(file);
            DefensiveConfig.load();
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            assertEquals(48, json.get("settlementRadius").getAsInt());
            assertEquals("PROTECTOR", json.getAsJsonObject("professionRoles").get("minecraft:armorer").getAsString());

            json.addProperty("localAlertThreshold", 2.5);
            // Replaces the whole profession map; the cleric entry carries WIZARD and is absent
            // after reload, leaving only the farmer-to-MELEE mapping.
            json.add("professionRoles", JsonParser.parseString("{\"minecraft:farmer\":\"MELEE\",\"minecraft:cleric\":\"WIZARD\"}"));
            Files.writeString(file, json.toString());
            assertEquals(List.of("Defensive Villagers configuration reloaded"), run(server.method_3739(), "reload"));
            assertEquals(2.5, settlement(server.method_30002()).tuning().localAlertThreshold());
            assertEquals(Map.of("minecraft:farmer", DefenseRole.MELEE), DefensiveConfig.current().rolePolicy().mappings());

            // A radius of 4 makes load discard the whole file rather than that one key.
            // settlementRadius returns to 48, and localAlertThreshold falls from the written 2.5
            // back to 1.0.
            json.addProperty("settlementRadius", 4);
            Files.writeString(file, json.toString());
            DefensiveConfig loaded = DefensiveConfig.load();
            assertEquals(List.of(48, 1.0), List.of(loaded.settlementRadius, loaded.localAlertThreshold));
        } finally {
            // Removing the file and reloading restores defaults for later tests, which share the
            // same config directory and DefensiveConfig.current().
            Files.deleteIfExists(file);
            run(server.method_3739(), "reload");
        }
    }

    @Test
    void settlementsFormConsolidateAndSurviveARestart() {
        MinecraftServer server = GameHarness.startServer();
        class_3218 world = server.method_30002();
        class_1646 victim = villager(world, class_3852.field_17056, 2, 2);
        // The villager at x=20 falls inside the first settlement and the one at x=300 starts
        // another, giving the two records asserted below.
        world.spawnVillager(class_3852.field_17056, new class_2338(20, 64, 0), 20, 64, 2);
        world.spawnVillager(class_3852.field_17056, new class_2338(300, 64, 0), 300, 64, 2);
        DefensiveWorldState state = DefensiveWorldState.get(world);
        assertEquals(GameHarness.MEETING_POINT, settlement(world).anchor());
        assertEquals(2, state.settlements().size());
        // Adds an extra record 30 blocks from the first anchor; after 20 ticks the count is back
        // to 2, so periodic consolidation has merged it away.
        state.getOrCreate(new class_2338(30, 64, 0), 0);
        server.tick(20);
        assertEquals(2, state.settlements().size());

        class_3222 player = player(server, 4, 4);
        class_2338 post = new class_2338(5, 64, 5);
        class_2338 wall = new class_2338(3, 64, -3);
        place(player, ModItems.GUARD_POST, post);
        // The block at wall is set before the attack and changed again after it, so the settlement
        // records a pending repair at that position; the restart check expects exactly that one
        // repair.
        world.method_8652(wall, class_2246.field_10161.method_9564(), 3);
        hurt(victim, player);
        world.method_8652(wall, class_2246.field_10124.method_9564(), 3);
        DefenseSettlement before = settlement(world);
        // Captured before stopping, so danger memory is compared at the same tick on both sides of
        // the restart.
        long tick = world.method_8510();
        server.stop();

        // A new server over the same world directory must reload the settlement with its id, the
        // FULL_DEFENCE state caused by the player attack, the hostile players, the guard post, one
        // active danger entry and the repair.
        DefenseSettlement after = settlement(new MinecraftServer(server.getWorldDir()).start().method_30002());
        assertEquals(before.id(), after.id());
        assertEquals(SettlementState.FULL_DEFENCE, after.stateMachine().state());
        assertEquals(before.hostilePlayers(), after.hostilePlayers());
        assertEquals(Set.of(post.method_10063()), after.infrastructure(InfrastructureType.GUARD_POST));
        assertEquals(1, after.dangerMemory().active(tick).size());
        assertEquals(before.dangerMemory().active(tick), after.dangerMemory().active(tick));
        assertEquals(List.of(wall), after.pendingRepairs().values().stream().map(repair -> repair.position()).toList());
    }

    @Test
    void villagerDamageEscalatesByAggressorKindAndNotifiesTheIdentityAdapter() {
        RecordingIdentityAdapter adapter = identityAdapter();
        // One fresh server per kind: the field_6051 entity must be classed as HOSTILE_MOB, a
        // player as HOSTILE_PLAYER and the field_6105 entity as RAID_PARTICIPANT.
        Map<AggressorKind, Function<MinecraftServer, class_1309>> aggressors = Map.of(
                AggressorKind.HOSTILE_MOB, server -> server.method_30002().spawn(class_1299.field_6051, 6, 64, 6),
                AggressorKind.HOSTILE_PLAYER, server -> player(server, 6, 6),
                AggressorKind.RAID_PARTICIPANT, server -> server.method_30002().spawn(class_1299.field_6105, 6, 64, 6));
        aggressors.forEach((kind, spawn) -> {
            MinecraftServer server = GameHarness.startServer();
            class_1309 attacker = spawn.apply(server);
            hurt(villager(server.method_30002(), class_3852.field_17056, 2, 2), attacker);
            DefenseSettlement settlement = settlement(server.method_30002());
            assertEquals(kind, settlement.activeAggressors().get(attacker.method_5667()).kind());
            assertNotEquals(SettlementState.NORMAL, settlement.stateMachine().state());
            // getLast reads the newest event for this server's world. Only a player attacker fills
            // hostilePlayerId; the other kinds leave it empty.
            DefenseLifecycleEvent event = adapter.eventsIn(server.method_30002()).getLast();
            assertEquals(List.of(settlement.id(), settlement.stateMachine().state()), List.of(event.settlementId(), event.state()));
            assertEquals(kind == AggressorKind.HOSTILE_PLAYER ? Optional.of(attacker.method_5667()) : Optional.empty(),
                    event.hostilePlayerId());
        });
        // A spectator player and a field_6147 entity hurting a villager must leave the settlement
        // NORMAL, with no aggressor and no lifecycle event in that world.
        List<Function<MinecraftServer, class_1309>> bystanders = List.of(server -> {
            class_3222 spectator = player(server, 6, 6);
            spectator.setSpectator(true);
            return spectator;
        }, server -> server.method_30002().spawn(class_1299.field_6147, 6, 64, 6));
        for (Function<MinecraftServer, class_1309> spawn : bystanders) {
            MinecraftServer server = GameHarness.startServer();
            hurt(villager(server.method_30002(), class_3852.field_17056, 2, 2), spawn.apply(server));
            DefenseSettlement settlement = settlement(server.method_30002());
            assertEquals(SettlementState.NORMAL, settlement.stateMachine().state());
            assertTrue(settlement.activeAggressors().isEmpty());
            assertTrue(adapter.eventsIn(server.method_30002()).isEmpty());
        }
    }

    @Test
    void aZombieThatHurtAVillagerKeepsTheArmedVillageInSkirmish() {
        MinecraftServer server = GameHarness.startServer();
        class_3218 world = server.method_30002();
        class_1646 farmer = villager(world, class_3852.field_17056, 2, 2);
        villager(world, class_3852.field_17064, -2, 2);
        villager(world, class_3852.field_17052, 0, -2);
        // Two stocked slots. After 25 ticks the rack shows two active loans and the state is
        // LOCAL_SKIRMISH, even though the attacker spawned at (12, 12), away from the villagers.
        ArmoryRackBlockEntity rack = rack(server, new class_2338(0, 64, 4), 2);
        hurt(farmer, world.spawn(class_1299.field_6051, 12, 64, 12));
        server.tick(25);
        assertEquals(SettlementState.LOCAL_SKIRMISH, settlement(world).stateMachine().state());
        assertEquals(2, rack.activeLoans().size());
    }

    @Test
    void aRaidCentredOnTheSettlementForcesFullDefence() {
        MinecraftServer server = GameHarness.startServer();
        class_3218 world = server.method_30002();
        villager(world, class_3852.field_17056, 2, 2);
        // A raid centred on the meeting point, with a single participant at (40, 40), reaches
        // FULL_DEFENCE within 2 ticks and reports the reason active_raid.
        world.startRaid(GameHarness.MEETING_POINT, List.of(world.spawn(class_1299.field_6105, 40, 64, 40)));
        server.tick(2);
        assertEquals(SettlementState.FULL_DEFENCE, settlement(world).stateMachine().state());
        assertEquals("active_raid", settlement(world).stateMachine().transitionReason());
    }

    @Test
    void scanEscalatesWithdrawsAndRecoversOnlyOnceLoansAreBack() {
        MinecraftServer server = GameHarness.startServer();
        class_3218 world = server.method_30002();
        villager(world, class_3852.field_17056, 2, 2);
        villager(world, class_3852.field_17056, -2, 2);
        class_1646 armorer = villager(world, class_3852.field_17052, 0, -2);
        // A two-high field_10340 wall at x=8, spanning z from -8 to 8, stands between the
        // villagers and the three field_6105 entities spawned at x=11.
        for (int z = -8; z <= 8; z++) {
            world.method_8652(new class_2338(8, 64, z), class_2246.field_10340.method_9564(), 3);
            world.method_8652(new class_2338(8, 65, z), class_2246.field_10340.method_9564(), 3);
        }
        List<class_1309> pillagers = List.of(world.spawn(class_1299.field_6105, 11, 64, -1),
                world.spawn(class_1299.field_6105, 11, 64, 0), world.spawn(class_1299.field_6105, 11, 64, 1));
        ArmoryRackBlockEntity rack = rack(server, new class_2338(0, 64, 4), 1);
        DefenseSettlement settlement = settlement(world);
        List<SettlementState> seen = new ArrayList<>(List.of(SettlementState.NORMAL));
        // Appends each state that differs from the last one seen and stops once the newly seen
        // state is WITHDRAWAL; add always returns true, so the && chain only filters out repeats.
        // The expected list shows FULL_DEFENCE is reached with no LOCAL_ALERT or LOCAL_SKIRMISH
        // recorded in between.
        tickUntil(server, () -> {
            SettlementState state = settlement.stateMachine().state();
            return seen.getLast() != state && seen.add(state) && state == SettlementState.WITHDRAWAL;
        }, 200);
        assertEquals(List.of(SettlementState.NORMAL, SettlementState.FULL_DEFENCE, SettlementState.WITHDRAWAL), seen);
        // The rack's single stocked slot is on loan while the settlement withdraws.
        assertEquals(1, rack.activeLoans().size());

        // Removes the attackers and the field_17052 villager. RECOVERY must then appear within 400
        // ticks and still hold after 150 more, and by the time NORMAL arrives within 1200 ticks
        // the rack has no active loans.
        pillagers.forEach(class_1309::method_31472);
        armorer.method_31472();
        assertTrue(tickUntil(server, () -> settlement.stateMachine().state() == SettlementState.RECOVERY, 400));
        server.tick(150);
        assertEquals(SettlementState.RECOVERY, settlement.stateMachine().state());
        assertTrue(tickUntil(server, () -> settlement.stateMachine().state() == SettlementState.NORMAL, 1200));
        assertTrue(rack.activeLoans().isEmpty());
    }

    @Test
    void onlyFitEquippedConfiguredVillagersGetRoles() {
        MinecraftServer server = GameHarness.startServer();
        class_3218 world = server.method_30002();
        class_1646 armorer = villager(world, class_3852.field_17052, 2, 2);
        class_1646 weaponsmith = villager(world, class_3852.field_17064, -2, 2);
        // Four villagers that must receive no role: a field_17052 with method_7217(true), a
        // field_17064 given 16.0 damage from method_48830, and one each of field_17054 and
        // field_17056.
        villager(world, class_3852.field_17052, 2, -2).method_7217(true);
        villager(world, class_3852.field_17064, -2, -2).method_5643(world.method_48963().method_48830(), 16.0F);
        villager(world, class_3852.field_17054, 0, 3);
        villager(world, class_3852.field_17056, 3, 0);
        // Three stocked items, more than the two roles expected, so stock alone does not set the
        // result. force_full triggers assignment, and the wait ends as soon as any assignment
        // exists or after 20 ticks.
        rack(server, new class_2338(0, 64, 5), 3);
        run(server.method_3739(), "force_full");
        tickUntil(server, () -> !settlement(world).assignments().isEmpty(), 20);
        assertEquals(Map.of(armorer.method_5667(), DefenseRole.PROTECTOR, weaponsmith.method_5667(), DefenseRole.MELEE),
                settlement(world).assignments());
    }

    @Test
    void commandsAnswerAndGuardOperatorActions() {
        MinecraftServer server = GameHarness.startServer();
        class_3218 world = server.method_30002();
        class_1309 zombie = world.spawn(class_1299.field_6051, 6, 64, 6);
        hurt(villager(world, class_3852.field_17056, 2, 2), zombie);
        class_3222 op = player(server, 4, 4);
        op.setPermissionLevel(2);
        place(op, ModItems.GUARD_POST, new class_2338(5, 64, 5));
        DefenseSettlement settlement = settlement(world);
        // Each call builds a fresh command source from the op player; status reads LOCAL_ALERT
        // with reason villager_attacked because a zombie hurt a villager.
        Function<String, List<String>> asOp = command -> run(op.getCommandSource(), command);
        assertEquals(List.of("Settlement " + settlement.id() + ": LOCAL_ALERT (villager_attacked) at 0, 64, 0"),
                asOp.apply("status"));
        assertEquals(List.of("Active aggressors: 1, hostile players: 0", "- minecraft:zombie " + zombie.method_5667()),
                asOp.apply("aggressors"));
        assertEquals(List.of("Assigned defenders: 0"), asOp.apply("assignments"));
        // The expected counters are read before the command runs, because the List.of argument is
        // evaluated first, so this also checks that the performance command does not change them.
        assertEquals(List.of("Scans: " + settlement.scansPerformed() + ", entities classified: "
                + settlement.entitiesClassified() + ", path requests: " + settlement.pathRequests()),
                asOp.apply("performance"));
        assertEquals(List.of("Registered infrastructure: 1, hostile players: 0"), asOp.apply("validate"));
        assertEquals(List.of("Defensive Villagers configuration reloaded"), asOp.apply("reload"));

        class_3222 visitor = player(server, 6, 4);
        visitor.setPermissionLevel(1);
        // Permission level 1 is refused for each of these four commands, each producing exactly
        // one error line, and the state is still LOCAL_ALERT afterwards.
        for (String command : List.of("validate", "reload", "force_full", "clear")) {
            List<String> answers = run(visitor.getCommandSource(), command);
            assertTrue(answers.size() == 1 && answers.getFirst().startsWith("error: "), command);
        }
        assertEquals(SettlementState.LOCAL_ALERT, settlement.stateMachine().state());
        assertEquals(List.of("Settlement state forced to FULL_DEFENCE"), asOp.apply("force_full"));
        assertEquals(SettlementState.FULL_DEFENCE, settlement.stateMachine().state());
        assertEquals(List.of("Settlement state forced to RECOVERY"), asOp.apply("clear"));
        assertEquals(SettlementState.RECOVERY, settlement.stateMachine().state());

        // Far from any settlement, status fails with an error, and the same text also reaches the
        // player's message list.
        class_3222 traveller = player(server, 1000, 1000);
        assertEquals(List.of("error: There is no defended settlement nearby"), run(traveller.getCommandSource(), "status"));
        assertEquals(List.of("There is no defended settlement nearby"),
                traveller.messages.stream().map(class_2561::getString).toList());
    }

    @Test
    void apiAdaptersDistressAndGeneratedArmories() {
        RecordingIdentityAdapter adapter = identityAdapter();
        // Registering the same instance again is accepted, while a different instance throws
        // IllegalStateException.
        DefensiveVillagersApi.registerIdentityAdapter(adapter);
        assertThrows(IllegalStateException.class,
                () -> DefensiveVillagersApi.registerIdentityAdapter(new RecordingIdentityAdapter()));
        List<MovementIntent> requests = navigationRequests();

        MinecraftServer server = GameHarness.startServer();
        class_3218 world = server.method_30002();
        class_1646 armorer = villager(world, class_3852.field_17052, 1, 1);
        class_2338 post = new class_2338(12, 64, 1);
        place(player(server, 0, -20), ModItems.GUARD_POST, post);
        // Two ticks after the guard post is placed, the navigation adapter must have been asked
        // for a PATROL intent targeting it.
        server.tick(2);
        assertTrue(requests.stream().anyMatch(intent -> intent.type() == MovementIntentType.PATROL
                && intent.targetPosition().equals(Optional.of(post))));
        assertFalse(armorer.method_5942().method_6357());

        class_1309 zombie = world.spawn(class_1299.field_6051, 30, 64, 30);
        // A distress report naming a zombie that never attacked still raises LOCAL_ALERT and
        // classes the zombie as HOSTILE_MOB.
        DefensiveVillagersApi.reportLocalDistress(new LocalDistressSignal(world, armorer.method_5667(), zombie.method_5667(), world.method_8510()));
        DefenseSettlement settlement = settlement(world);
        assertEquals(SettlementState.LOCAL_ALERT, settlement.stateMachine().state());
        assertEquals(AggressorKind.HOSTILE_MOB, settlement.activeAggressors().get(zombie.method_5667()).kind());

        class_2338 generated = new class_2338(-6, 64, 0);
        UUID villageId = UUID.randomUUID();
        // Setting the block directly bypasses placement, so no ARMORY infrastructure exists until
        // registerGeneratedArmory stamps the village id and generated flag and registers the
        // position. For the guard post position the same call returns false.
        world.method_8652(generated, ModBlocks.ARMORY_RACK.method_9564(), 3);
        assertTrue(settlement.infrastructure(InfrastructureType.ARMORY).isEmpty());
        assertTrue(DefensiveVillagersApi.registerGeneratedArmory(world, generated, villageId));
        ArmoryRackBlockEntity rack = (ArmoryRackBlockEntity) world.method_8321(generated);
        assertEquals(Optional.of(villageId), rack.villageId());
        assertTrue(rack.isGenerated());
        assertEquals(Set.of(generated.method_10063()), settlement.infrastructure(InfrastructureType.ARMORY));
        assertFalse(DefensiveVillagersApi.registerGeneratedArmory(world, post, villageId));
    }
}
