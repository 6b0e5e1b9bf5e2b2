/*
 * Client-side tests on a GameHarness server with a started client. They check the defence ledger,
 * both as a screen and as the chat fallback. They also cover the defender arm pose and how a
 * resource-pack render profile switches it, the feature renderers drawing borrowed kit, and the
 * network payload codecs. armedDefenderAndCivilian builds the shared scene of one armed defender
 * and one attacked civilian, and model and rightArmPitch read the rendered villager model.
 */
package com.example.defmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.defmod.animation.DefenseAnimation;
import com.example.defmod.block.entity.ArmoryRackBlockEntity;
import com.example.defmod.client.ClientDefenseStateStore;
import com.example.defmod.client.DefensiveRenderStateAccess;
import com.example.defmod.client.render.ClientRenderProfileManager;
import com.example.defmod.client.render.ClientRenderProfileManager.ArmPose;
import com.example.defmod.client.screen.DefenseLedgerScreen;
import com.example.defmod.network.DefenseAnimationPayload;
import com.example.defmod.network.LedgerSnapshotPayload;
import com.example.defmod.registry.ModItems;
import com.example.defmod.server.DefenseSettlement;
import com.example.defmod.settlement.SettlementState;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3852;
import net.minecraft.class_3879;
import net.minecraft.class_922;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientJobsTest {
    @Test
    void ledgerOpensTheScreenWithTheSettlementFiguresOrFallsBackToChat() {
        // With no client world, the first ledger use happens before any villager exists and yields
        // the "no defended settlement" chat line.
        class_310.method_1551().field_1687 = null;
        MinecraftServer server = GameHarness.startServer();
        class_3218 world = server.method_30002();
        class_3222 player = GameHarness.player(server, 1, -1);
        player.give(new class_1799(ModItems.DEFENSE_LEDGER));
        player.useItem(class_1268.field_5808);
        GameHarness.villager(world, class_3852.field_17064, 2, 2);
        GameHarness.villager(world, class_3852.field_17056, -2, 2);
        GameHarness.place(player, ModItems.GUARD_POST, new class_2338(3, 64, -3));
        GameHarness.place(player, ModItems.GUARD_POST, new class_2338(-3, 64, -3));
        GameHarness.place(player, ModItems.SHELTER_MARKER, new class_2338(0, 64, 3));
        // The spawned entity at (7, 64, 7) is the single aggressor, and the test waits up to 200
        // ticks for the settlement to leave NORMAL.
        world.spawn(class_1299.field_6051, 7, 64, 7);
        assertTrue(GameHarness.tickUntil(server,
                () -> GameHarness.settlement(world).stateMachine().state() != SettlementState.NORMAL, 200));
        DefenseSettlement settlement = GameHarness.settlement(world);
        String state = settlement.stateMachine().state().name();
        String reason = settlement.stateMachine().transitionReason();
        int defenders = settlement.assignments().size();

        // Without a running client, the ledger answers in chat. Its three lines are the earlier
        // refusal plus the state line and a figures line with 1 aggressor, 1 shelter and 0
        // armories.
        player.give(new class_1799(ModItems.DEFENSE_LEDGER));
        player.useItem(class_1268.field_5808);
        assertEquals(List.of("There is no defended settlement nearby", "Defense ledger: " + state + " (" + reason + ")",
                "Aggressors: 1, defenders: " + defenders + ", shelters: 1, armories: 0"),
                player.messages.stream().map(class_2561::getString).toList());

        // Once a client is started, the same use opens the ledger screen instead.
        class_310 client = class_310.start(server);
        player.useItem(class_1268.field_5808);
        assertInstanceOf(DefenseLedgerScreen.class, client.field_1755);
        class_332 frame = client.render();
        assertEquals(List.of("Defense Ledger", "State: " + state, "Reason: " + reason,
                "Aggressors: 1, hostile players: 0", "Defenders: " + defenders,
                "Guard posts: 2, shelters: 1, armories: 0", "Armory: NONE", "Iron golems: 0", "Pending repairs: 0",
                "Scans: " + settlement.scansPerformed() + ", path requests: " + settlement.pathRequests(), "Done"),
                frame.texts());
        // The draw order is blur, texture and fill, then ten text lines, then the Done button's
        // sprite and its label.
        assertEquals("blur,texture,fill," + "text,".repeat(10) + "sprite,text",
                String.join(",", frame.drawn().stream().map(class_332.Drawn::kind).toList()));
        // The second-to-last draw is the button sprite, and clicking its centre closes the screen
        // without adding any chat message.
        class_332.Drawn done = frame.drawn().get(frame.drawn().size() - 2);
        client.field_1755.method_25402((done.x1() + done.x2()) / 2.0, (done.y1() + done.y2()) / 2.0, 0);
        assertNull(client.field_1755);
        assertEquals(3, player.messages.size());
    }

    @Test
    void serverAnimationPosesTheDefensiveArmsAndTheProfileSwitchesThePose(@TempDir Path assets) throws Exception {
        List<class_1646> villagers = armedDefenderAndCivilian();
        class_1646 defender = villagers.get(0);
        class_310 client = class_310.method_1551();
        DefensiveRenderStateAccess state = (DefensiveRenderStateAccess) client.renderEntity(defender);
        // Under the default pose the defender shows the two defensivemod arm parts and its right
        // arm is pitched to -1.8849558. The civilian keeps the plain "arms" part.
        assertEquals(DefenseAnimation.WEAPON_DRAW, state.defensivemod$getAnimation());
        assertEquals(List.of("defensivemod_right_arm", "defensivemod_left_arm"),
                model(defender).visibleParts().stream().filter(part -> part.contains("arm")).toList());
        assertEquals(-1.8849558F, rightArmPitch(defender));

        client.renderEntity(villagers.get(1));
        assertEquals(List.of("arms"), model(villagers.get(1)).visibleParts().stream().filter(part -> part.contains("arm")).toList());

        Path profile = assets.resolve("assets/defensivemod/render_profile.json");
        Files.createDirectories(profile.getParent());
        // The render profile asks for the "player_like" arm pose and is served from the temporary
        // directory through the context class loader.
        Files.writeString(profile, "{\"armPose\": \"player_like\"}");
        ClassLoader original = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader loader = new URLClassLoader(new URL[] {assets.toUri().toURL()}, original)) {
            Thread.currentThread().setContextClassLoader(loader);
            client.reloadResources();
        } finally {
            // The original loader is restored so later reloads no longer see the temporary
            // profile, which is why the final reload falls back to VINDICATOR.
            Thread.currentThread().setContextClassLoader(original);
        }
        assertEquals(ArmPose.PLAYER_LIKE, ClientRenderProfileManager.armPose());
        client.renderEntity(defender);
        // Under the player-like pose the right arm pitch becomes -1.15.
        assertEquals(-1.15F, rightArmPitch(defender));
        client.reloadResources();
        assertEquals(ArmPose.VINDICATOR, ClientRenderProfileManager.armPose());
    }

    @Test
    void borrowedArmourAndHeldItemsAreDrawnByTheFeatureRenderers() {
        class_1646 defender = armedDefenderAndCivilian().get(0);
        class_310 client = class_310.method_1551();
        List<String> armour = client.method_1561().equipmentRenderer().calls;
        List<String> held = client.method_1561().method_43336().calls;
        // Earlier renders are cleared from both call logs so each holds only this render's calls.
        armour.clear();
        held.clear();
        client.renderEntity(defender);
        // The armour renderer is called once, for the body part, and the held-item renderer once,
        // for the right hand.
        assertEquals(List.of("minecraft:iron_chestplate humanoid minecraft:textures/entity/equipment/humanoid/iron.png parts=[body]"),
                armour);
        assertEquals(1, held.size());
        assertTrue(held.get(0).startsWith("minecraft:iron_sword thirdperson_righthand left=false"), held.get(0));
    }

    @Test
    void payloadsSurviveTheirCodecsAndRefuseOversizedValues() {
        LedgerSnapshotPayload ledger = new LedgerSnapshotPayload(UUID.randomUUID(), "FULL_DEFENCE", "hostile_player",
                1, 2, 3, 4, 5, 6, "STOCKED", 7, 8, 9_000_000_000L, 10L);
        DefenseAnimationPayload animation = new DefenseAnimationPayload(42, DefenseAnimation.SHIELD_BLOCK, 1234L);
        assertEquals(ledger, roundTrip(LedgerSnapshotPayload.CODEC, ledger));
        assertEquals(animation, roundTrip(DefenseAnimationPayload.CODEC, animation));
        // A 33-character value in the field that held "STOCKED" makes encoding throw.
        assertThrows(IllegalArgumentException.class, () -> LedgerSnapshotPayload.CODEC.encode(new class_9129(),
                new LedgerSnapshotPayload(UUID.randomUUID(), "S", "R", 0, 0, 0, 0, 0, 0, "x".repeat(33), 0, 0, 0L, 0L)));
    }

    /**
     * Encodes into a fresh buffer and decodes from that same buffer.
     */
    private static <T> T roundTrip(class_9139<class_9129, T> codec, T value) {
        class_9129 buffer = new class_9129();
        codec.encode(buffer, value);
        return codec.decode(buffer);
    }

    private static List<class_1646> armedDefenderAndCivilian() {
        MinecraftServer server = GameHarness.startServer();
        class_3218 world = server.method_30002();
        class_310.start(server);
        class_3222 player = GameHarness.player(server, 0, -4);
        // The rack gets two stacks in slots 0 and 1 so the defender has kit to borrow.
        class_2338 rackPos = new class_2338(3, 64, 0);
        GameHarness.place(player, ModItems.ARMORY_RACK, rackPos);
        ArmoryRackBlockEntity rack = (ArmoryRackBlockEntity) world.method_8321(rackPos);
        rack.method_5447(0, new class_1799(class_1802.field_8371));
        rack.method_5447(1, new class_1799(class_1802.field_8523));
        class_1646 defender = GameHarness.villager(world, class_3852.field_17064, 2, 2);
        class_1646 civilian = GameHarness.villager(world, class_3852.field_17056, -1, -3);
        // The player hits the civilian. The wait ends once the defender holds something in its
        // main hand and the client-side store shows a non-IDLE animation for it.
        player.method_7324(civilian);
        assertTrue(GameHarness.tickUntil(server, () -> !defender.method_6047().method_7960()
                && ClientDefenseStateStore.get(defender.method_5628()).animation() != DefenseAnimation.IDLE, 100));
        return List.of(defender, civilian);
    }

    private static class_3879 model(class_1646 villager) {
        // Looks up the renderer for the villager and returns its model, whose parts the tests
        // inspect.
        return ((class_922<?, ?, ?>) class_310.method_1551().method_1561().method_3953(villager)).method_4038();
    }

    private static float rightArmPitch(class_1646 villager) {
        // Reads the pitch of the defensivemod_right_arm part found from the model's root.
        return model(villager).method_63512().method_32086("defensivemod_right_arm").field_3654;
    }
}
