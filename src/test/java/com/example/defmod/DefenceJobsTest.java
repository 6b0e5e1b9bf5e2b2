/*
 * Runs whole-game scenarios for defending villagers. Each test starts a new server, spawns
 * villagers, zombies, golems and players around the harness meeting point, and triggers a
 * settlement state with a command or a player attack. It then ticks the server until the expected
 * outcome appears or a tick budget runs out. The server and world fields are replaced before every
 * test, so no entity carries over. Tests that need other tuning go through withConfig, which
 * writes a JSON file, reloads it, and always deletes it and reloads again afterwards, so later
 * tests run with default settings.
 */
package com.example.defmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.defmod.content.InfrastructureType;
import com.example.defmod.registry.ModItems;
import com.example.defmod.settlement.SettlementState;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1439;
import net.minecraft.class_1642;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3852;
import net.minecraft.class_5134;
import net.minecraft.class_5135;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DefenceJobsTest {
    /**
     * Reassigned by startServer before each test; the helpers below all read these two fields and
     * never the harness directly.
     */
    private MinecraftServer server;
    private class_3218 world;

    @BeforeEach
    void startServer() {
        server = GameHarness.startServer();
        world = server.method_30002();
    }

    private void command(String command) {
        server.method_3734().execute(server.method_3739(), command);
    }

    /**
     * Checks the condition before each tick, so a condition that already holds costs no ticks;
     * false means the whole budget ran out.
     */
    private boolean tickUntil(BooleanSupplier done, int ticks) {
        return GameHarness.tickUntil(server, done, ticks);
    }

    /**
     * Resolves the settlement within 64 blocks of the meeting point on every call, so it throws
     * when no villager has formed one there.
     */
    private SettlementState state() {
        return GameHarness.settlement(world).stateMachine().state();
    }

    /**
     * Every villager is spawned at height 64, and the held items are equipped one after another in
     * argument order.
     */
    private class_1646 villager(class_3852 profession, double x, double z, class_1792... held) {
        class_1646 villager = GameHarness.villager(world, profession, x, z);
        for (class_1792 item : held) {
            // field_8255 goes to slot field_6171 and every other item to field_6173, so a second
            // non-field_8255 item replaces the first one in that slot.
            villager.method_5673(item == class_1802.field_8255 ? class_1304.field_6171 : class_1304.field_6173, new class_1799(item));
        }
        return villager;
    }

    private class_1642 zombie(double x, double z) {
        return world.spawn(class_1299.field_6051, x, 64, z);
    }

    /**
     * Compares squared distances to avoid a square root; for example, distance 2.5 accepts a
     * squared distance of up to 6.25 from pos's method_46558 point.
     */
    private static boolean near(class_1297 entity, class_2338 pos, double distance) {
        return entity.method_19538().method_1025(pos.method_46558()) <= distance * distance;
    }

    private static void give(class_1646 villager, class_1799... stacks) {
        for (class_1799 stack : stacks) {
            villager.method_35199().method_5491(stack);
        }
    }

    /**
     * Adds up stack sizes over every inventory slot that holds the item, so split stacks count
     * together; it returns 0 when the item is absent.
     */
    private static int count(class_1646 villager, class_1792 item) {
        int total = 0;
        for (int slot = 0; slot < villager.method_35199().method_5439(); slot++) {
            class_1799 stack = villager.method_35199().method_5438(slot);
            total += stack.method_31574(item) ? stack.method_7947() : 0;
        }
        return total;
    }

    /**
     * The file is written before the reload so the reload picks up the new values, and the finally
     * block undoes both even when body fails an assertion.
     */
    private void withConfig(String json, Runnable body) throws IOException {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("defensivemod.json");
        Files.writeString(file, json);
        command("/defensivemod reload");
        try {
            body.run();
        } finally {
            Files.deleteIfExists(file);
            command("/defensivemod reload");
        }
    }

    @Test
    void meleeDefenderHurtsItsTargetAndTheProtectorShieldDropsWhenDisabled() {
        class_1646 protector = villager(class_3852.field_17052, 2, 0, class_1802.field_8371, class_1802.field_8255);
        class_1642 zombie = zombie(7, 0);
        zombie.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8523));
        command("/defensivemod force_full");

        // The zombie must first drop below 20, which shows the defender's hit landed; the
        // protector then has up to 40 more ticks for method_6115 to report true.
        assertTrue(tickUntil(() -> zombie.method_6032() < 20.0F, 100));
        assertTrue(tickUntil(protector::method_6115, 40));
        class_3222 player = GameHarness.player(server, zombie.method_23317(), zombie.method_23321());
        player.give(new class_1799(class_1802.field_8475));
        float health = protector.method_6032();
        // The player's hit must leave the protector's health exactly unchanged while method_6115
        // is true.
        player.method_7324(protector);
        assertEquals(health, protector.method_6032());
        // After that hit, method_6115 is checked before each of the next 40 ticks and must stay
        // false the whole time.
        for (int tick = 0; tick < 40; tick++) {
            assertFalse(protector.method_6115());
            server.tick();
        }
        // The zombie must still be alive after all of this.
        assertTrue(zombie.method_5805());
    }

    @Test
    void rangedDefenderClosesInShootsInventoryArrowsAndBacksOff() throws IOException {
        // The fletcher profession maps to RANGED only while this body runs.
        withConfig("{\"professionRoles\":{\"minecraft:fletcher\":\"RANGED\"}}", () -> {
            class_1646 archer = villager(class_3852.field_17058, 0, 0, class_1802.field_8102);
            // Eight of field_8107 go into the inventory; the later count of 7 means exactly one
            // was used.
            give(archer, new class_1799(class_1802.field_8107, 8));
            class_1642 zombie = zombie(26, 0);
            command("/defensivemod force_full");

            // The steps must happen in this order. The archer starts at x 0 and must pass x 2
            // toward the zombie at x 26, spend one field_8107, hurt the zombie, get below 25 by
            // method_5858, and finally fall back.
            assertTrue(tickUntil(() -> archer.method_23317() > 2.0, 40));
            assertTrue(tickUntil(() -> count(archer, class_1802.field_8107) == 7, 60));
            assertTrue(tickUntil(() -> zombie.method_6032() < 20.0F, 40));
            assertTrue(tickUntil(() -> archer.method_5858(zombie) < 25.0, 200));
            // x is captured once after the approach, so the last check needs a move of more than
            // one block toward smaller x from that point within 30 ticks.
            double x = archer.method_23317();
            assertTrue(tickUntil(() -> archer.method_23317() < x - 1.0, 30));
        });
    }

    @Test
    void supportVillagerHealsHurtDefenderStrengthensHealthyOneAndHarmsIsolatedAggressor() throws IOException {
        // The FULL_DEFENCE assertion right after the attack shows that, with these settings, one
        // hit on the guard is enough.
        withConfig("{\"supportActionIntervalTicks\":20,\"playerThreatScore\":0.5}", () -> {
            class_1646 guard = villager(class_3852.field_17052, 2, 0, class_1802.field_8371);
            class_1646 cleric = villager(class_3852.field_17054, -1, 0);
            // Three single stacks of field_8436 with different contents; the counts of 1 and then
            // 0 checked later show how many each step uses.
            give(cleric,
                    class_1844.method_57400(class_1802.field_8436, class_1847.field_8963),
                    class_1844.method_57400(class_1802.field_8436, class_1847.field_8978),
                    class_1844.method_57400(class_1802.field_8436, class_1847.field_9004));
            class_3222 player = GameHarness.player(server, 9, 0);
            player.give(new class_1799(class_1802.field_8475));
            player.method_7324(guard);
            assertEquals(SettlementState.FULL_DEFENCE, state());

            // The guard must climb above 11 health after the player's hit.
            assertTrue(tickUntil(() -> guard.method_6032() > 11.0F, 40));
            // At x 30 the player is far away; the guard must then gain field_5910 while the player
            // stays at exactly 20.
            player.method_5814(30, 64, 0);
            assertTrue(tickUntil(() -> guard.method_6059(class_1294.field_5910), 60));
            assertEquals(20.0F, player.method_6032());
            // With the player 1.5 blocks from the guard, 20 ticks (one support interval) must
            // leave one stack, so an aggressor standing next to a defender is not hit.
            player.method_5814(guard.method_23317() + 1.5, 64, guard.method_23321());
            server.tick(20);
            assertEquals(1, count(cleric, class_1802.field_8436));
            // Ten blocks from the cleric and away from the guard, the player's health must drop
            // within 30 ticks, and the last stack must be used up.
            player.method_5814(cleric.method_23317() - 10, 64, cleric.method_23321());
            float health = player.method_6032();
            assertTrue(tickUntil(() -> player.method_6032() < health, 30));
            assertEquals(0, count(cleric, class_1802.field_8436));
        });
    }

    @Test
    void adoptedGolemsReturnHomeTakeATargetInsideTheBoundaryAndAreReleasedWhenDefenceEnds() {
        // This single villager at x -4 is what forms the settlement the golems serve.
        villager(class_3852.field_17056, -4, 0);
        class_1439 golem = world.spawn(class_1299.field_6147, -16, 64, 0);
        class_1439 stray = world.spawn(class_1299.field_6147, -16, 64, 6);
        // The stray is moved to x 60 at once; the final check that its x ended below 60 shows it
        // was pulled back.
        stray.method_5814(60, 64, 6);
        // The zombie at x 12 lies inside the boundary and the one at x -38 outside it; the golem
        // must pick the inside one.
        class_1642 inside = zombie(12, 0);
        class_1642 outside = zombie(-38, 0);
        command("/defensivemod force_full");

        assertTrue(tickUntil(() -> golem.method_5968() != null, 30));
        assertEquals(inside, golem.method_5968());
        // After clear and one tick, the golem must have no target, and the outside zombie must
        // still be alive, showing it was never engaged.
        command("/defensivemod clear");
        server.tick();
        assertNull(golem.method_5968());
        assertTrue(outside.method_5805());
        assertTrue(stray.method_23317() < 60.0);
    }

    @Test
    void civiliansTakeShelterWithRoomAndDefendersRegroupWhenWithdrawing() throws IOException {
        // With capacity 2, the civilian is expected at the spare marker, while the cleric,
        // guardian and child all end near the first marker.
        withConfig("{\"shelterDefaultCapacity\":2}", () -> {
            class_1646 child = villager(class_3852.field_17051, -2, 2);
            child.method_7217(true);
            class_1646 guardian = villager(class_3852.field_17056, -3, 3);
            class_1646 civilian = villager(class_3852.field_17060, 3, -3);
            class_1646 fighter = villager(class_3852.field_17052, 2, 0, class_1802.field_8371);
            class_1646 cleric = villager(class_3852.field_17054, 0, 2);
            give(cleric, class_1844.method_57400(class_1802.field_8436, class_1847.field_9004));
            class_1439 golem = world.spawn(class_1299.field_6147, 10, 64, 10);
            class_3222 player = GameHarness.player(server, 0, -20);
            class_2338 shelter = new class_2338(-12, 64, 0);
            class_2338 spare = new class_2338(-12, 64, 10);
            GameHarness.place(player, ModItems.SHELTER_MARKER, shelter);
            GameHarness.place(player, ModItems.SHELTER_MARKER, spare);
            // This single attack on the fighter, with the two markers placed, must lead to
            // WITHDRAWAL within 100 ticks.
            player.method_7324(fighter);

            assertTrue(tickUntil(() -> state() == SettlementState.WITHDRAWAL, 100));
            // The fighter must come within 20.25 of the golem by method_5858 while every
            // sheltering villager reaches its marker, all within one 300-tick window.
            assertTrue(tickUntil(() -> fighter.method_5858(golem) <= 20.25 && near(cleric, shelter, 2.5)
                    && near(guardian, shelter, 2.5) && near(child, shelter, 2.5) && near(civilian, spare, 2.0), 300));
        });
    }

    @Test
    void markersRegisterReportAndUnregisterAndArmorerPatrolsEarlyInTheDay() {
        class_1646 armorer = villager(class_3852.field_17052, 0, 0);
        class_1646 farmer = villager(class_3852.field_17056, 0, -2);
        class_3222 player = GameHarness.player(server, 0, 5);
        class_2338 pos = new class_2338(12, 64, 0);
        // Both marker types reuse the same pos; each pass must leave it empty and unregistered for
        // the next.
        for (InfrastructureType type : List.of(InfrastructureType.GUARD_POST, InfrastructureType.SHELTER)) {
            class_1792 item = type == InfrastructureType.SHELTER ? ModItems.SHELTER_MARKER : ModItems.GUARD_POST;
            GameHarness.place(player, item, pos);
            // The infrastructure set stores pos's method_10063 value, not the position object.
            assertTrue(GameHarness.settlement(world).infrastructure(type).contains(pos.method_10063()));
            player.useBlock(pos);
            // The message embeds only the first eight characters of the settlement id's string
            // form.
            assertEquals(type.name() + " registered to a settlement in state NORMAL (settlement "
                    + GameHarness.settlement(world).id().toString().substring(0, 8) + ")",
                    player.messages.getLast().getString());
            // Breaking the block must drop the same marker item and empty the registration.
            player.breakBlock(pos);
            assertTrue(GameHarness.drops(world).contains(item));
            assertTrue(GameHarness.settlement(world).infrastructure(type).isEmpty());
        }

        // The guard post is placed again at pos for the patrol check.
        GameHarness.place(player, ModItems.GUARD_POST, pos);
        // At time 6000 the armorer must stay at exactly x 0 for 200 ticks; after reset to 0 it
        // must reach the post, while the farmer's x stays 0 throughout.
        world.setTimeOfDay(6000);
        server.tick(200);
        assertEquals(0.0, armorer.method_23317());
        world.setTimeOfDay(0);
        assertTrue(tickUntil(() -> near(armorer, pos, 2.5), 200));
        assertEquals(0.0, farmer.method_23317());
    }

    @Test
    void villagerAttackDamageIsADefaultAttribute() {
        assertTrue(class_5135.method_26873(class_1299.field_6077).method_27310(class_5134.field_23721));
        class_1646 villager = villager(class_3852.field_17051, 0, 0);
        assertEquals(1.0, villager.method_45325(class_5134.field_23721));
    }

    @Test
    void stateChangesAreAnnouncedToNearbyPlayersAndRaisedUrgencyRingsTheBell() {
        class_1646 villager = villager(class_3852.field_17056, 2, 0);
        class_3222 near = GameHarness.player(server, 5, 0);
        // At x 200 this player is far enough away to get no overlay.
        class_3222 far = server.method_3760().addPlayer("Far", 200, 64, 0);
        near.method_7324(villager);

        // One attack jumps straight to full defence, and the overlay reaches only the nearby
        // player.
        assertEquals("The village is under full defence", near.overlayMessages.getLast().getString());
        assertTrue(far.overlayMessages.isEmpty());
        // One bell at the anchor for that rise. After withdrawal the count is still 1 and near has
        // exactly two overlays, so the drop to WITHDRAWAL is announced without a bell.
        assertEquals(1, bells());
        assertTrue(tickUntil(() -> state() == SettlementState.WITHDRAWAL, 100));
        assertEquals("The villagers are withdrawing to shelter", near.overlayMessages.getLast().getString());
        assertEquals(2, near.overlayMessages.size());
        assertEquals(1, bells());
    }

    /**
     * Counts recorded sounds equal to field_15015 at the settlement anchor; the anchor is looked
     * up again for every sound.
     */
    private long bells() {
        return world.playedSounds.stream()
                .filter(sound -> sound.sound() == class_3417.field_15015 && sound.pos().equals(GameHarness.settlement(world).anchor()))
                .count();
    }
}
