/*
 * Tests for the armory rack and defence jobs, each run on its own GameHarness server. The tests
 * stock racks through the player's menu and set off a defence by having a player hit a villager
 * and move away. They check that defenders borrow and return kit, that broken blocks are repaired
 * from rack stock, and that a barrel with the marker name becomes a generated rack with reserves.
 * Further tests check that the rack screen guards reserves, that assigned defenders refuse trade,
 * that loans and reserves are kept track of, and that rack state survives a restart. The private
 * helpers at the bottom place and fill racks, build marker racks and read rack contents and the
 * settlement's armory set.
 */
package com.example.defmod;

import static com.example.defmod.GameHarness.drops;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.defmod.block.entity.ArmoryLoan;
import com.example.defmod.block.entity.ArmoryRackBlockEntity;
import com.example.defmod.block.entity.BorrowedArmoryStack;
import com.example.defmod.content.InfrastructureType;
import com.example.defmod.equipment.ArmoryReserve;
import com.example.defmod.equipment.GeneratedArmoryMarkers;
import com.example.defmod.registry.ModBlocks;
import com.example.defmod.registry.ModItems;
import com.example.defmod.repair.PendingBlockRepair;
import com.example.defmod.repair.RepairStatus;
import com.example.defmod.screen.ArmoryScreenHandler;
import com.example.defmod.server.DefenseSettlement;
import com.example.defmod.settlement.SettlementState;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1304;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3719;
import net.minecraft.class_3852;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class ArmoryJobsTest {
    /**
     * RACK sits near the villagers the tests spawn around (±2, 2). MARKER is where markerRack puts
     * its barrel, and where the reserve-screen test later opens and breaks the rack.
     */
    private static final class_2338 RACK = new class_2338(3, 64, -3);
    private static final class_2338 MARKER = new class_2338(4, 64, 4);

    @Test
    void defendersBorrowTheBestKitAndLoansComeBack() {
        MinecraftServer server = GameHarness.startServer();
        class_3218 world = server.method_30002();
        class_1646 armorer = GameHarness.villager(world, class_3852.field_17052, 2, 2);
        class_1646 smith = GameHarness.villager(world, class_3852.field_17064, -2, 2);
        class_3222 player = GameHarness.player(server, 8, 8);
        // placeRack clicks stock[i] into menu slot i, so these six stacks fill rack slots 0 to 5.
        ArmoryRackBlockEntity rack = placeRack(player, RACK, stack(class_1802.field_8371), stack(class_1802.field_8802),
                stack(class_1802.field_8255), stack(class_1802.field_8267), stack(class_1802.field_8743),
                stack(class_1802.field_8523));
        attackAndLeave(player, armorer);
        // All six stacks must be out on loan within 40 ticks of the attack.
        assertTrue(GameHarness.tickUntil(server, () -> rack.activeLoans().size() == 6, 40));
        // The armorer ends up with four of the stacks in its main hand, off hand and two armour
        // slots; the smith's main hand holds the first stack.
        assertEquals(List.of(class_1802.field_8802, class_1802.field_8255, class_1802.field_8743, class_1802.field_8523),
                List.of(armorer.method_6047().method_7909(), armorer.method_6079().method_7909(),
                        armorer.method_6118(class_1304.field_6169).method_7909(),
                        armorer.method_6118(class_1304.field_6174).method_7909()));
        assertEquals(class_1802.field_8371, smith.method_6047().method_7909());
        // Only two villagers can borrow, so any loan not recorded for the armorer belongs to the
        // smith. Each borrowed stack must carry its own reservation id in the slot the loan names.
        for (ArmoryLoan loan : rack.activeLoans()) {
            class_1646 borrower = loan.villagerId().equals(armorer.method_5667()) ? armorer : smith;
            assertTrue(ArmoryRackBlockEntity.hasLoanId(borrower.method_6118(loan.equipmentSlot()), loan.reservationId()));
        }

        // Equipping another stack over a loaned main-hand item leaves the borrowed item in place.
        armorer.method_5673(class_1304.field_6173, stack(class_1802.field_8371));
        assertEquals(class_1802.field_8802, armorer.method_6047().method_7909());

        // Killing the smith drops the loan count from 6 to 4, so the smith held two loans. Neither
        // of them appears as an item in the world.
        smith.method_5643(world.method_48963().method_48830(), 1000.0F);
        assertEquals(4, rack.activeLoans().size());
        assertTrue(drops(world).isEmpty());

        // Shrinking the off-hand stack by one destroys a lent unit. The rack must settle that
        // loan, leaving 3, before the rest come back and the settlement reaches RECOVERY.
        armorer.method_6079().method_7934(1);
        assertTrue(GameHarness.tickUntil(server, () -> rack.activeLoans().size() == 3, 150));
        assertTrue(GameHarness.tickUntil(server, () -> rack.activeLoans().isEmpty(), 300));
        assertEquals(SettlementState.RECOVERY, GameHarness.settlement(world).stateMachine().state());
        assertTrue(armorer.method_6047().method_7960() && armorer.method_6118(class_1304.field_6169).method_7960());
        List<class_1799> stock = contents(rack);
        // Six stacks went out and one was destroyed, so five come back, and none of them keeps a
        // loan marker.
        assertEquals(5, stock.size());
        assertTrue(stock.stream().allMatch(stack -> ArmoryRackBlockEntity.loanId(stack).isEmpty()));
    }

    @Test
    void blocksBrokenDuringADefenceAreRepairedFromTheRack() {
        MinecraftServer server = GameHarness.startServer();
        class_3218 world = server.method_30002();
        class_1646 toolsmith = GameHarness.villager(world, class_3852.field_17063, 2, 2);
        class_3222 player = GameHarness.player(server, 8, 8);
        // The rack holds two units of one item, and the repair later takes exactly one of them.
        ArmoryRackBlockEntity rack = placeRack(player, RACK, new class_1799(class_1802.field_8118, 2));
        class_2338 planks = new class_2338(4, 64, 1);
        class_2338 glass = new class_2338(5, 64, 1);
        world.method_8652(planks, class_2246.field_10161.method_9564(), 3);
        world.method_8652(glass, class_2246.field_10033.method_9564(), 3);
        // The glass is broken by the player after the attack and drops nothing. The planks are
        // cleared directly through the world instead.
        attackAndLeave(player, toolsmith);
        player.breakBlock(glass);
        assertTrue(drops(world).isEmpty());
        world.method_8652(planks, class_2246.field_10124.method_9564(), 3);
        DefenseSettlement settlement = GameHarness.settlement(world);
        // Only the planks produce a pending repair, which records the planks' position and
        // "minecraft:oak_planks" as the resource to use.
        PendingBlockRepair repair = settlement.pendingRepairs().values().stream().findFirst().orElseThrow();
        assertEquals(1, settlement.pendingRepairs().size());
        assertEquals(List.of(planks, "minecraft:oak_planks"), List.of(repair.position(), repair.resourceItemId()));

        // The repair must put the planks back within 500 ticks.
        assertTrue(GameHarness.tickUntil(server,
                () -> world.method_8320(planks).method_26204() == class_2246.field_10161, 500));
        assertEquals(SettlementState.RECOVERY, settlement.stateMachine().state());
        assertEquals(RepairStatus.COMPLETED, settlement.pendingRepairs().get(repair.repairId()).status());
        // The rack goes from 2 units to 1, because the repair consumed one. The glass is never
        // queued, so it stays air.
        assertEquals(1, rack.method_5438(0).method_7947());
        assertTrue(world.isAir(glass));
    }

    @Test
    void namedMarkerBarrelBecomesAGeneratedRackStockedOnce() {
        MinecraftServer server = GameHarness.startServer();
        class_3218 world = server.method_30002();
        // Four villagers with different professions stand at x = -3, -1, 1 and 3.
        List<class_3852> professions = List.of(class_3852.field_17052, class_3852.field_17064, class_3852.field_17054,
                class_3852.field_17056);
        for (int i = 0; i < professions.size(); i++) {
            GameHarness.villager(world, professions.get(i), i * 2 - 3, 2);
        }
        // A barrel named "Storage" stands next to the marker and must still be a barrel
        // afterwards, so only the marker name causes the conversion.
        class_2338 plain = new class_2338(6, 64, 4);
        world.method_8652(plain, class_2246.field_16328.method_9564(), 3);
        ((class_3719) world.method_8321(plain)).method_17488(class_2561.method_43470("Storage"));
        ArmoryRackBlockEntity rack = markerRack(server, stack(class_1802.field_8229));
        // Running 100 more ticks shows that stocking happens once: the count below is still 16
        // after these ticks.
        server.tick(100);
        assertInstanceOf(class_3719.class, world.method_8321(plain));
        assertTrue(rack.isGenerated() && armories(world).contains(MARKER.method_10063()));
        List<class_1799> reserves = contents(rack).stream().filter(ArmoryReserve::isReserve).toList();
        Set<String> keys = reserves.stream().map(ArmoryReserve::stockKey).flatMap(Optional::stream)
                .collect(Collectors.toSet());
        // Each of the 16 reserve stacks carries a distinct stock key, and together they equal the
        // rack's provisioned key set.
        assertEquals(16, reserves.size());
        assertEquals(keys, rack.provisionedStockKeys());
        assertTrue(keys.containsAll(Set.of("protector.0.shield", "melee.0.iron_sword", "support.0.splash_healing")));
        // No key is for the ranged role or contains ".1.", though protector, melee and support
        // keys are all present.
        assertTrue(keys.stream().noneMatch(key -> key.startsWith("ranged") || key.contains(".1.")));
        // The stack the barrel held before it became a rack is kept alongside the reserves.
        assertTrue(contents(rack).stream().anyMatch(stack -> stack.method_31574(class_1802.field_8229)));
        assertEquals("READY", rack.stockStatus());
    }

    @Test
    void rackScreenGuardsReservesAndBreakingReturnsLoans() {
        MinecraftServer server = GameHarness.startServer();
        class_3218 world = server.method_30002();
        class_1646 armorer = GameHarness.villager(world, class_3852.field_17052, 2, 2);
        class_3222 player = GameHarness.player(server, 8, 8);
        GameHarness.place(player, ModItems.ARMORY_RACK, RACK);
        // A rack placed by the player is registered with the settlement as an armory.
        assertTrue(armories(world).contains(RACK.method_10063()));
        ArmoryRackBlockEntity rack = markerRack(server, stack(class_1802.field_8229));
        // The test finds the first reserve slot and the slot that holds the barrel's original
        // stack.
        int reserve = IntStream.range(0, ArmoryRackBlockEntity.SIZE).filter(i -> ArmoryReserve.isReserve(rack.method_5438(i))).findFirst().orElseThrow();
        int bread = IntStream.range(0, ArmoryRackBlockEntity.SIZE).filter(i -> rack.method_5438(i).method_31574(class_1802.field_8229))
                .findFirst().orElseThrow();
        class_1799 reserved = rack.method_5438(reserve);

        player.useBlock(MARKER);
        ArmoryScreenHandler handler = assertInstanceOf(ArmoryScreenHandler.class, player.field_7512);
        // Moving the reserve slot through the handler yields nothing, so reserves cannot be pulled
        // out of the screen.
        assertTrue(handler.method_7601(player, reserve).method_7960());
        handler.clickSlot(reserve, player);
        assertTrue(handler.method_34255().method_7960());
        // Clicking the reserve slot with a stack on the cursor neither swaps nor removes the
        // reserve. The slot still holds the same instance, and taking one unit from it returns
        // empty.
        handler.method_34254(stack(class_1802.field_8831));
        handler.clickSlot(reserve, player);
        assertTrue(rack.method_5434(reserve, 1).method_7960());
        assertSame(reserved, rack.method_5438(reserve));
        // The slot holding an ordinary stack can still be moved, and a click places the cursor
        // stack into it.
        assertFalse(handler.method_7601(player, bread).method_7960());
        handler.clickSlot(bread, player);
        assertTrue(rack.method_5438(bread).method_31574(class_1802.field_8831));
        player.method_7346();

        attackAndLeave(player, armorer);
        assertTrue(GameHarness.tickUntil(server, () -> !armorer.method_6047().method_7960(), 40));
        // Breaking the rack while the armorer holds lent kit ends every loan and empties the
        // armorer's hands. It drops only the ordinary stack and the rack item, with neither the
        // reserves nor the loans, and removes the rack from the armory set.
        player.breakBlock(MARKER);
        assertTrue(rack.activeLoans().isEmpty());
        assertTrue(armorer.method_6047().method_7960() && armorer.method_6079().method_7960());
        assertEquals(List.of(class_1802.field_8831, ModItems.ARMORY_RACK), drops(world));
        assertFalse(armories(world).contains(MARKER.method_10063()));
    }

    @Test
    void assignedDefendersRefuseTradeWhileCiviliansTrade() {
        MinecraftServer server = GameHarness.startServer();
        class_3218 world = server.method_30002();
        class_1646 armorer = GameHarness.villager(world, class_3852.field_17052, 2, 2);
        class_1646 farmer = GameHarness.villager(world, class_3852.field_17056, -2, 2);
        armorer.method_5673(class_1304.field_6173, stack(class_1802.field_8371));
        class_3222 player = GameHarness.player(server, 8, 8);
        // The friend starts trading with the armorer before the defence begins, so the armorer
        // already has a customer when it is assigned.
        class_3222 friend = server.method_3760().addPlayer("Alex", -8, 64, 8);
        friend.interact(armorer, class_1268.field_5808);
        // The farmer is the one hit, and the test waits up to 20 ticks for the armorer to appear
        // among the assignments.
        attackAndLeave(player, farmer);
        assertTrue(GameHarness.tickUntil(server,
                () -> GameHarness.settlement(world).assignments().containsKey(armorer.method_5667()), 20));

        // Once assigned, the armorer turns the player away, keeps the friend as its customer and
        // shows the busy message. The farmer has no assignment and still accepts the player.
        assertEquals(class_1269.field_52422, player.interact(armorer, class_1268.field_5808));
        assertSame(friend, armorer.getCustomer());
        assertEquals("This villager is busy defending the village", player.overlayMessages.getLast().getString());
        player.interact(farmer, class_1268.field_5808);
        assertSame(player, farmer.getCustomer());
    }

    @Test
    void rackLoanAndReserveBookkeeping() {
        class_3218 world = GameHarness.startServer().method_30002();
        // The rack is set directly in the world with no player or villagers, so only the rack's
        // own bookkeeping runs.
        world.method_8652(RACK, ModBlocks.ARMORY_RACK.method_9564(), 3);
        ArmoryRackBlockEntity rack = rack(world, RACK);
        rack.method_5447(0, stack(class_1802.field_8371));
        rack.method_5447(1, stack(class_1802.field_8371));
        UUID villager = UUID.randomUUID();
        // Borrowing takes the first matching slot. A second request by the same villager for the
        // same equipment slot is refused even though slot 1 still has stock.
        BorrowedArmoryStack loan = rack.borrowFirst(villager, class_1304.field_6173, stack -> true, 5).orElseThrow();
        assertTrue(rack.borrowFirst(villager, class_1304.field_6173, stack -> true, 5).isEmpty());
        assertTrue(rack.isSlotReserved(0) && !rack.isSlotReserved(1));
        // A reserved slot ignores writes and reads as empty while its unit is out on loan. With
        // slot 0 reserved and slot 1 stocked, 22 stock slots are free.
        rack.method_5447(0, stack(class_1802.field_8831));
        assertTrue(rack.method_5438(0).method_7960());
        assertEquals(22, rack.freeStockSlots());

        class_1799 unmarked = loan.stack().method_7972();
        ArmoryRackBlockEntity.clearLoanMarker(unmarked);
        class_1799 otherItem = stack(class_1802.field_8802);
        // The other item is given the loan's reservation id under the loan key, so it carries the
        // right id on the wrong item.
        class_9279.method_57452(class_9334.field_49628, otherItem,
                nbt -> nbt.method_25927("DefensiveVillagersLoan", loan.reservationId()));
        // A return is refused when the stack has lost its marker, when a different item carries
        // the id, or when the reservation id is unknown. Recovering a missing loan is also refused
        // here.
        assertFalse(rack.returnLoan(loan.reservationId(), unmarked));
        assertFalse(rack.returnLoan(loan.reservationId(), otherItem));
        assertFalse(rack.returnLoan(UUID.randomUUID(), loan.stack()));
        assertFalse(rack.recoverMissingLoan(loan.reservationId()));
        // A matching return consumes the borrowed stack, closes the loan and puts back an unmarked
        // stack in slot 0.
        assertTrue(rack.returnLoan(loan.reservationId(), loan.stack()));
        assertTrue(loan.stack().method_7960() && rack.activeLoans().isEmpty());
        assertTrue(ArmoryRackBlockEntity.loanId(rack.method_5438(0)).isEmpty());

        // A reserve is accepted only after markGenerated, and a second reserve with the same stock
        // key is refused.
        assertFalse(rack.insertReserve(stack(class_1802.field_8255), "protector.0.shield"));
        rack.markGenerated(UUID.randomUUID(), 0);
        assertTrue(rack.insertReserve(stack(class_1802.field_8255), "protector.0.shield"));
        assertFalse(rack.insertReserve(stack(class_1802.field_8255), "protector.0.shield"));
        // Slots 0 and 1 are occupied, so the reserve went into slot 2.
        class_1799 reserve = rack.method_5438(2);
        class_1799 otherKey = reserve.method_7972();
        ArmoryReserve.mark(otherKey, rack.armoryId(), "melee.0.shield");
        rack.method_5447(2, stack(class_1802.field_8831));
        // Neither a plain stack nor a reserve carrying another key can replace the reserve. A copy
        // carrying the same key can.
        rack.method_5447(2, otherKey);
        assertSame(reserve, rack.method_5438(2));
        class_1799 sameKey = reserve.method_7972();
        rack.method_5447(2, sameKey);
        assertSame(sameKey, rack.method_5438(2));
    }

    @Test
    void rackStateSurvivesARestartAndLegacyLoansAreRestored() {
        MinecraftServer server = GameHarness.startServer();
        GameHarness.villager(server.method_30002(), class_3852.field_17056, 2, 2);
        ArmoryRackBlockEntity rack = placeRack(GameHarness.player(server, 8, 8), RACK, stack(class_1802.field_8371),
                stack(class_1802.field_8255));
        // The generated marking plus one reserve and one open loan give the reload below something
        // to compare on every persisted field.
        rack.markGenerated(UUID.randomUUID(), 3);
        rack.insertReserve(stack(class_1802.field_8743), "protector.0.iron_helmet");
        rack.borrowFirst(UUID.randomUUID(), class_1304.field_6171, stack -> stack.method_31574(class_1802.field_8255), 7);
        server.stop();

        // A second server on the same world directory loads the rack from disk.
        MinecraftServer restarted = new MinecraftServer(server.getWorldDir()).start();
        class_3218 world = restarted.method_30002();
        ArmoryRackBlockEntity loaded = rack(world, RACK);
        assertEquals(rack.activeLoans(), loaded.activeLoans());
        assertEquals(List.of(rack.armoryId(), rack.villageId(), rack.generatedAtTick(), rack.provisionedStockKeys(),
                rack.stockStatus()), List.of(loaded.armoryId(), loaded.villageId(), loaded.generatedAtTick(),
                loaded.provisionedStockKeys(), loaded.stockStatus()));
        // The reserve in slot 2 keeps its stock key after the reload.
        assertEquals(Optional.of("protector.0.iron_helmet"), ArmoryReserve.stockKey(loaded.method_5438(2)));

        class_1646 villager = GameHarness.villager(world, class_3852.field_17056, 2, 2);
        class_2487 nbt = loaded.method_38244(world.method_30349());
        // A legacy loan entry has no equipment slot, and only names the reservation, the villager,
        // rack slot 5, an item id and a stock key. It is appended to the saved ActiveLoans list
        // and read back in.
        class_2487 legacy = new class_2487();
        UUID reservation = UUID.randomUUID();
        legacy.method_25927("Reservation", reservation);
        legacy.method_25927("Villager", villager.method_5667());
        legacy.method_10569("Slot", 5);
        legacy.method_10582("Item", "minecraft:iron_sword");
        legacy.method_10582("ReserveStockKey", "melee.0.iron_sword");
        nbt.method_10554("ActiveLoans", 10).add(legacy);
        loaded.method_58690(nbt, world.method_30349());
        ArmoryLoan restored = loaded.activeLoans().stream()
                .filter(loan -> loan.reservationId().equals(reservation)).findFirst().orElseThrow();
        // The missing equipment slot comes back as field_6173, and the loan is flagged for legacy
        // recovery.
        assertEquals(class_1304.field_6173, restored.equipmentSlot());
        assertTrue(restored.legacyRecoveryEligible());
        // Within 300 ticks the legacy loan is settled and only the earlier loan remains. Slot 5 is
        // refilled and tagged with the legacy stock key.
        assertTrue(GameHarness.tickUntil(restarted, () -> loaded.activeLoans().size() == 1, 300));
        assertEquals(class_1802.field_8371, loaded.method_5438(5).method_7909());
        assertEquals(Optional.of("melee.0.iron_sword"), ArmoryReserve.stockKey(loaded.method_5438(5)));
    }

    private static class_1799 stack(class_1792 item) {
        return new class_1799(item);
    }

    private static ArmoryRackBlockEntity rack(class_3218 world, class_2338 pos) {
        return (ArmoryRackBlockEntity) world.method_8321(pos);
    }

    /**
     * Opens the rack's menu and, for each stack, puts it on the cursor and clicks slot i, so
     * stock[i] lands in rack slot i. Closing the menu before the block entity is returned is part
     * of the helper.
     */
    private static ArmoryRackBlockEntity placeRack(class_3222 player, class_2338 pos, class_1799... stock) {
        GameHarness.place(player, ModItems.ARMORY_RACK, pos);
        player.useBlock(pos);
        for (int i = 0; i < stock.length; i++) {
            player.field_7512.method_34254(stock[i]);
            player.field_7512.clickSlot(i, player);
        }
        player.method_7346();
        return rack(player.method_51469(), pos);
    }

    /**
     * Names a barrel at MARKER with the marker name and seeds its slot 0. It then waits up to 40
     * ticks until the block entity there is an armory rack reporting READY.
     */
    private static ArmoryRackBlockEntity markerRack(MinecraftServer server, class_1799 content) {
        class_3218 world = server.method_30002();
        world.method_8652(MARKER, class_2246.field_16328.method_9564(), 3);
        class_3719 barrel = (class_3719) world.method_8321(MARKER);
        barrel.method_17488(class_2561.method_43470(GeneratedArmoryMarkers.MARKER_NAME));
        barrel.method_5447(0, content);
        assertTrue(GameHarness.tickUntil(server, () -> world.method_8321(MARKER) instanceof ArmoryRackBlockEntity rack
                && "READY".equals(rack.stockStatus()), 40));
        return rack(world, MARKER);
    }

    /**
     * The hit starts a defence, and moving the player to (200, 64, 200) takes the aggressor well
     * away from the settlement afterwards.
     */
    private static void attackAndLeave(class_3222 player, class_1646 villager) {
        player.method_7324(villager);
        player.method_5814(200.0, 64.0, 200.0);
    }

    /**
     * Returns the settlement's armory positions as packed longs, matched in the tests against
     * method_10063 of a position.
     */
    private static Set<Long> armories(class_3218 world) {
        return GameHarness.settlement(world).infrastructure(InfrastructureType.ARMORY);
    }

    /**
     * Returns the rack's non-empty stacks in slot order.
     */
    private static List<class_1799> contents(ArmoryRackBlockEntity rack) {
        return IntStream.range(0, rack.method_5439()).mapToObj(rack::method_5438).filter(stack -> !stack.method_7960())
                .toList();
    }
}
