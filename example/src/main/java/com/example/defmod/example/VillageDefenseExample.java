// The start example: plays the host's part (loader, server, world, player, client) on the stand-in host.
package com.example.defmod.example;

import com.example.defmod.block.entity.ArmoryLoan;
import com.example.defmod.block.entity.ArmoryRackBlockEntity;
import com.example.defmod.server.DefenseSettlement;
import com.example.defmod.server.DefensiveWorldState;
import com.example.defmod.settlement.SettlementState;
import com.example.defmod.settlement.TransitionRecord;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3852;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Runs the whole defense scenario from one main method. It builds a clean game folder, starts a
 * server, spawns a village and has a player stock an armory rack. A zombie then attacks, and the
 * loop ticks while printing state changes, loans and kills until the settlement calms down or the
 * tick cap is reached. Finally it opens the ledger on a client.
 */
public final class VillageDefenseExample {
    /**
     * Villagers spawn around this position, and each tick the settlement is looked up near it.
     */
    private static final class_2338 MEETING_POINT = new class_2338(0, 64, 0);
    /**
     * Upper bound on the watch loop. If the settlement is not back to NORMAL after this many
     * ticks, the run reports the cap instead.
     */
    private static final int MAX_TICKS = 3000;
    /**
     * Labels keyed by entity UUID, used to print readable borrowers and killers. A killer missing
     * from the map falls back to its entity type.
     */
    private static final Map<UUID, String> NAMES = new HashMap<>();

    public static void main(String[] args) throws IOException {
        Path game = Path.of("example-game").toAbsolutePath();
        if (Files.exists(game)) {
            try (Stream<Path> files = Files.walk(game)) {
                // Sorting the paths in reverse puts each file before its parent folder, so every
                // folder is already empty when it is deleted.
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
            }
        }
        FabricLoaderImpl.INSTANCE.setGameDir(Files.createDirectories(game));
        say("Game folder " + game + "; the server starts and runs fabric.mod.json's main entrypoint");
        MinecraftServer server = new MinecraftServer(game.resolve("world")).start();
        class_3218 world = server.method_30002();

        // Each row holds a profession and a label, then the x and z values passed to
        // spawnVillager.
        Object[][] village = {{class_3852.field_17052, "armorer", 3, 2}, {class_3852.field_17064, "weaponsmith", -3, 2},
            {class_3852.field_17054, "cleric", 2, -3}, {class_3852.field_17058, "fletcher", -2, -3}, {class_3852.field_17056, "farmer", 0, 4}};
        class_1646 farmer = null;
        for (Object[] v : village) {
            class_1646 villager = world.spawnVillager((class_3852) v[0], MEETING_POINT, (int) v[2], 64, (int) v[3]);
            NAMES.put(villager.method_5667(), (String) v[1]);
            if (v[1].equals("farmer")) farmer = villager;
        }
        class_1646 child = world.spawnVillager(class_3852.field_17051, MEETING_POINT, 1, 64, 1);
        child.method_7217(true);
        NAMES.put(child.method_5667(), "child");
        world.spawn(class_1299.field_6147, -4, 64, -1);
        say("Village at " + MEETING_POINT.method_23854() + ": armorer, weaponsmith, cleric, fletcher, farmer, a child, an iron golem");

        class_3222 player = server.method_3760().addPlayer("Alex", 0, 64, -6);
        class_2338 rack = new class_2338(4, 64, -2);
        place(player, "armory_rack", rack);
        place(player, "guard_post", new class_2338(8, 64, 0));
        place(player, "shelter_marker", new class_2338(-5, 64, 5));
        player.useBlock(rack);
        class_1799 healing = class_1844.method_57400(class_1802.field_8436, class_1847.field_8963);
        // The second healing potion is a copy, so the two gifts are separate stack objects.
        for (class_1799 stack : List.of(new class_1799(class_1802.field_8371), new class_1799(class_1802.field_8475),
                new class_1799(class_1802.field_8255), new class_1799(class_1802.field_8743), new class_1799(class_1802.field_8523),
                new class_1799(class_1802.field_8102), new class_1799(class_1802.field_8107, 32), healing, healing.method_7972())) {
            player.give(stack);
            // Each stack is handed to Alex and then quick-moved in the open rack menu from slot 54
            // plus the selected hotbar index. occupiedSlots below reports how many stacks reached
            // the rack.
            player.field_7512.method_7601(player, 54 + player.method_31548().field_7545);
        }
        player.method_7346();
        ArmoryRackBlockEntity armory = (ArmoryRackBlockEntity) world.method_8321(rack);
        say("Alex placed an armory rack, a guard post and a shelter marker, and put " + armory.occupiedSlots() + " stacks in the rack");

        server.tick(20);
        List<class_1309> zombies = new ArrayList<>(List.of(world.spawn(class_1299.field_6051, 1, 64, 6)));
        // The zombie hits the farmer directly, so the attack happens at a known tick instead of
        // depending on zombie AI.
        zombies.get(0).method_6121(world, farmer);
        say("Night: a zombie comes and hits the farmer (health " + farmer.method_6032() + "/" + farmer.method_6063() + ")");

        // The full transition history is read every tick, so this set keeps each record from being
        // printed twice.
        Set<TransitionRecord> printed = new HashSet<>();
        int loans = 0;
        boolean commandsRun = false;
        DefenseSettlement settlement = null;
        for (int i = 0; i < MAX_TICKS; i++) {
            server.tick();
            long tick = world.method_8510();
            // A settlement may not exist yet. Until one lies within 64 blocks of the meeting
            // point, the tick does nothing else.
            settlement = DefensiveWorldState.get(world).nearest(MEETING_POINT, 64).orElse(null);
            if (settlement == null) continue;
            for (TransitionRecord record : settlement.stateMachine().history()) {
                if (printed.add(record)) say("tick " + record.tick() + ": " + record.from() + " -> " + record.to() + " (" + record.reason() + ")");
            }
            List<ArmoryLoan> active = armory.activeLoans();
            // Loans are printed only when their count changes, listing every active borrower with
            // its item and slot.
            if (active.size() != loans) {
                say("tick " + tick + ": loans out of the rack: " + active.size());
                for (ArmoryLoan loan : active) say("    " + NAMES.get(loan.villagerId()) + " borrowed " + loan.itemId() + " (" + loan.equipmentSlot().method_5923() + ")");
                loans = active.size();
            }
            // Iterates over a copy because dead zombies are removed from the list inside the loop.
            for (class_1309 zombie : List.copyOf(zombies)) {
                if (zombie.method_5805()) continue;
                zombies.remove(zombie);
                class_1297 killer = zombie.method_6065();
                say("tick " + tick + ": a zombie died, killed by " + (killer == null ? "nothing" : NAMES.getOrDefault(killer.method_5667(), killer.method_5864().toString())) + "; " + zombies.size() + " left");
            }
            // The three admin commands run once, on the first tick with any loan out, so their
            // output shows the defense in progress.
            if (!commandsRun && loans > 0) {
                commandsRun = true;
                for (String command : List.of("status", "assignments", "aggressors")) run(player, "/defensivemod " + command);
            }
            // Stops early only when every zombie is dead and the settlement has returned to
            // NORMAL.
            if (zombies.isEmpty() && settlement.stateMachine().state() == SettlementState.NORMAL) break;
        }
        // settlement is still null if no tick found one, and that case also prints the cap
        // message.
        say(settlement != null && zombies.isEmpty() && settlement.stateMachine().state() == SettlementState.NORMAL
            ? "Back to NORMAL; the rack holds " + armory.occupiedSlots() + " stacks, the farmer has " + farmer.method_6032() + " health"
            : "Stopped at the cap of " + MAX_TICKS + " ticks before the settlement was back to NORMAL");
        run(player, "/defensivemod status");

        // The client starts only after the server run. The ledger is used from the main hand, and
        // the text of the screen it opens is printed line by line.
        class_310 client = class_310.start(server);
        player.give(new class_1799(item("defense_ledger")));
        player.useItem(class_1268.field_5808);
        say("The client starts; Alex uses the defense ledger and the client draws " + client.field_1755.getClass().getSimpleName() + ":");
        client.render().texts().forEach(text -> System.out.println("    | " + text));
        server.stop();
    }

    private static class_1792 item(String path) {
        // Looks up a defensivemod item by path in the item registry.
        return class_7923.field_41178.method_63535(class_2960.method_60655("defensivemod", path));
    }

    private static void place(class_3222 player, String path, class_2338 pos) {
        player.give(new class_1799(item(path)));
        player.placeBlock(pos);
    }

    private static void run(class_3222 player, String command) {
        // Remembers how many messages Alex had before the command, so only the new ones are
        // printed.
        int seen = player.messages.size();
        player.runCommand(command);
        say("Alex runs " + command + ":");
        for (class_2561 line : player.messages.subList(seen, player.messages.size())) System.out.println("    " + line.getString());
    }

    private static void say(String line) {
        System.out.println("[example] " + line);
    }
}
