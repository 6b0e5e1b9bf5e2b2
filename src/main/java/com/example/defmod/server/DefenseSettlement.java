/*
 * Holds one settlement's defence state around a fixed anchor. It tracks hostile players with
 * last-attack ticks and optional origins, active aggressors, role assignments, pending repairs,
 * infrastructure positions per type, a bounded danger memory, and scan and path counters. fromNbt
 * rebuilds it through SettlementStateMachine.restore and the private constructor, and writeNbt
 * writes the same keys back. Active aggressors and assignments are not written, and only danger
 * records active at the later of the last scan and last threat tick are saved. reconfigure swaps
 * in new tuning by rebuilding the state machine and memory, and absorb folds a duplicate record
 * into this one.
 */
package com.example.defmod.server;

import com.example.defmod.DefensiveMod;
import com.example.defmod.config.DefenseTuning;
import com.example.defmod.content.InfrastructureType;
import com.example.defmod.memory.BoundedDangerMemory;
import com.example.defmod.memory.DangerRecord;
import com.example.defmod.repair.PendingBlockRepair;
import com.example.defmod.repair.RepairStatus;
import com.example.defmod.role.DefenseRole;
import com.example.defmod.settlement.SettlementState;
import com.example.defmod.settlement.SettlementStateMachine;
import com.example.defmod.threat.AggressorSnapshot;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;

public final class DefenseSettlement {
    private final UUID id;
    private final class_2338 anchor;
    private DefenseTuning tuning;
    private SettlementStateMachine stateMachine;
    /**
     * Maps a player id to the tick of their latest attack. hostilePlayerOrigins is keyed the same
     * way, but a player may have no origin entry.
     */
    private final Map<UUID, Long> hostilePlayers = new HashMap<>();
    private final Map<UUID, Long> hostilePlayerOrigins = new HashMap<>();
    private final Map<UUID, AggressorSnapshot> activeAggressors = new HashMap<>();
    private final Map<UUID, DefenseRole> assignments = new HashMap<>();
    private final Map<UUID, PendingBlockRepair> pendingRepairs = new HashMap<>();
    /**
     * The constructor puts a set in for every InfrastructureType, so get(type) in the register,
     * unregister, write and absorb methods never returns null.
     */
    private final Map<InfrastructureType, Set<Long>> infrastructure =
            new EnumMap<>(InfrastructureType.class);
    private BoundedDangerMemory dangerMemory;
    private long lastScanTick;
    private long scansPerformed;
    private long entitiesClassified;
    private long pathRequests;

    /**
     * Starts with a fresh state machine at tick, no hostiles, infrastructure or memories, and
     * lastScanTick equal to tick.
     */
    public DefenseSettlement(UUID id, class_2338 anchor, DefenseTuning tuning, long tick) {
        this(id, anchor, tuning, new SettlementStateMachine(tuning, tick),
                tick, Map.of(), Map.of(), Map.of(), List.of());
    }

    private DefenseSettlement(
            UUID id,
            class_2338 anchor,
            DefenseTuning tuning,
            SettlementStateMachine stateMachine,
            long lastScanTick,
            Map<UUID, Long> hostilePlayers,
            Map<UUID, Long> hostilePlayerOrigins,
            Map<InfrastructureType, Set<Long>> infrastructure,
            List<DangerRecord> memories) {
        this.id = id;
        this.anchor = anchor.method_10062();
        this.tuning = tuning;
        this.stateMachine = stateMachine;
        this.lastScanTick = lastScanTick;
        this.hostilePlayers.putAll(hostilePlayers);
        this.hostilePlayerOrigins.putAll(hostilePlayerOrigins);
        for (InfrastructureType type : InfrastructureType.values()) {
            // Each type gets its own mutable HashSet, even types missing from the input map, so
            // the caller's sets are never shared or changed.
            this.infrastructure.put(type, new HashSet<>(infrastructure.getOrDefault(type, Set.of())));
        }
        // The memory's capacity and TTL come from tuning, and the restore runs against the state
        // machine's last threat tick rather than a current tick.
        this.dangerMemory = new BoundedDangerMemory(
                tuning.maximumDangerMemories(), tuning.dangerMemoryTtlTicks());
        this.dangerMemory.restore(memories, stateMachine.lastThreatTick());
    }

    public static DefenseSettlement fromNbt(class_2487 nbt, DefenseTuning tuning) {
        UUID id = nbt.method_25926("Id");
        class_2338 anchor = class_2338.method_10092(nbt.method_10537("Anchor"));
        SettlementState persistedState;
        // An unknown state name falls back to NORMAL instead of failing the whole load.
        try {
            persistedState = SettlementState.valueOf(nbt.method_10558("State"));
        } catch (IllegalArgumentException exception) {
            persistedState = SettlementState.NORMAL;
        }
        // No transition history is saved, so a loaded state machine starts with an empty history.
        SettlementStateMachine stateMachine = SettlementStateMachine.restore(
                tuning,
                persistedState,
                nbt.method_10537("EnteredAt"),
                nbt.method_10537("LastThreat"),
                nbt.method_10558("Reason"),
                List.of());
        Map<UUID, Long> hostilePlayers = new HashMap<>();
        Map<UUID, Long> hostilePlayerOrigins = new HashMap<>();
        class_2499 hostilePlayerList = nbt.method_10554("HostilePlayers", 10);
        for (int index = 0; index < hostilePlayerList.size(); index++) {
            class_2487 entry = hostilePlayerList.method_10602(index);
            // Entries without a Uuid are dropped because there is no key to store them under.
            if (!entry.method_25928("Uuid")) {
                continue;
            }
            UUID playerId = entry.method_25926("Uuid");
            hostilePlayers.put(playerId, entry.method_10537("LastAttack"));
            // 4 is the long tag type.
            if (entry.method_10573("Origin", 4)) {
                hostilePlayerOrigins.put(playerId, entry.method_10537("Origin"));
            }
        }
        Map<InfrastructureType, Set<Long>> infrastructure = new EnumMap<>(InfrastructureType.class);
        for (InfrastructureType type : InfrastructureType.values()) {
            Set<Long> positions = new HashSet<>();
            // Positions are read from the array stored under the enum constant's name, so renaming
            // a constant loses its saved positions.
            for (long packed : nbt.method_10565(type.name())) {
                positions.add(packed);
            }
            infrastructure.put(type, positions);
        }
        List<DangerRecord> memories = readMemories(nbt.method_10554("DangerMemory", 10));
        DefenseSettlement settlement = new DefenseSettlement(
                id, anchor, tuning, stateMachine, nbt.method_10537("LastScan"),
                hostilePlayers, hostilePlayerOrigins, infrastructure, memories);
        // The counters are not constructor parameters, so they are set on the new instance
        // afterwards.
        settlement.scansPerformed = nbt.method_10537("Scans");
        settlement.entitiesClassified = nbt.method_10537("EntitiesClassified");
        settlement.pathRequests = nbt.method_10537("PathRequests");
        class_2499 repairList = nbt.method_10554("PendingRepairs", 10);
        for (int index = 0; index < repairList.size(); index++) {
            class_2487 entry = repairList.method_10602(index);
            try {
                PendingBlockRepair repair = new PendingBlockRepair(
                        entry.method_25926("Id"), class_2338.method_10092(entry.method_10537("Position")),
                        entry.method_10562("Original"), entry.method_10562("Replacement"),
                        entry.method_10558("Resource"), RepairStatus.valueOf(entry.method_10558("Status")));
                // Keyed by repairId, so if two entries share an id, the later one in the list
                // replaces the earlier.
                settlement.pendingRepairs.put(repair.repairId(), repair);
            } catch (RuntimeException exception) {
                // A malformed repair entry is skipped so the rest of the
                // settlement still loads.
                DefensiveMod.LOGGER.warn(
                        "Skipping invalid persisted repair in settlement {} at index {}: {}",
                        id, index, exception.getMessage());
            }
        }
        return settlement;
    }

    /**
     * Writes the keys that fromNbt reads. Scan, classification and path counters go out as longs,
     * and the anchor goes out packed through method_10063.
     */
    public class_2487 writeNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_25927("Id", id);
        nbt.method_10544("Anchor", anchor.method_10063());
        nbt.method_10582("State", stateMachine.state().name());
        nbt.method_10544("EnteredAt", stateMachine.enteredAtTick());
        nbt.method_10544("LastThreat", stateMachine.lastThreatTick());
        nbt.method_10582("Reason", stateMachine.transitionReason());
        nbt.method_10544("LastScan", lastScanTick);
        nbt.method_10544("Scans", scansPerformed);
        nbt.method_10544("EntitiesClassified", entitiesClassified);
        nbt.method_10544("PathRequests", pathRequests);
        class_2499 hostilePlayerList = new class_2499();
        hostilePlayers.forEach((uuid, tick) -> {
            class_2487 entry = new class_2487();
            entry.method_25927("Uuid", uuid);
            entry.method_10544("LastAttack", tick);
            // An origin is written only when one is recorded, matching the optional read in
            // fromNbt.
            Long origin = hostilePlayerOrigins.get(uuid);
            if (origin != null) {
                entry.method_10544("Origin", origin);
            }
            hostilePlayerList.add(entry);
        });
        nbt.method_10566("HostilePlayers", hostilePlayerList);
        for (InfrastructureType type : InfrastructureType.values()) {
            // Each type's set is written as a long array under the type's name; set iteration
            // order is not kept.
            long[] positions = infrastructure.get(type).stream().mapToLong(Long::longValue).toArray();
            nbt.method_10564(type.name(), positions);
        }
        class_2499 memoryList = new class_2499();
        // Records are filtered at the later of the two ticks. Example: with lastScanTick 1200 and
        // lastThreatTick 900, the records active at 1200 are written.
        for (DangerRecord danger : dangerMemory.active(Math.max(lastScanTick, stateMachine.lastThreatTick()))) {
            class_2487 entry = new class_2487();
            // A null aggressor id is left out, and readMemories turns a missing Aggressor key back
            // into null.
            if (danger.aggressorId() != null) {
                entry.method_25927("Aggressor", danger.aggressorId());
            }
            entry.method_10582("Type", danger.aggressorTypeId());
            entry.method_10544("Position", danger.coarsePosition());
            entry.method_10544("Tick", danger.tick());
            entry.method_10549("Severity", danger.severity());
            entry.method_10569("Victims", danger.victimCount());
            entry.method_10582("Outcome", danger.outcome());
            memoryList.add(entry);
        }
        nbt.method_10566("DangerMemory", memoryList);
        class_2499 repairList = new class_2499();
        for (PendingBlockRepair repair : pendingRepairs.values()) {
            class_2487 entry = new class_2487();
            entry.method_25927("Id", repair.repairId());
            entry.method_10544("Position", repair.position().method_10063());
            entry.method_10566("Original", repair.originalState().method_10553());
            entry.method_10566("Replacement", repair.observedReplacement().method_10553());
            entry.method_10582("Resource", repair.resourceItemId());
            entry.method_10582("Status", repair.status().name());
            repairList.add(entry);
        }
        nbt.method_10566("PendingRepairs", repairList);
        return nbt;
    }

    /**
     * The active memories must be read before dangerMemory is replaced, or they would be lost. The
     * state machine keeps its state, entry tick, last threat tick, reason and history under the
     * new tuning. The new memory is then refilled at tick with the new capacity and TTL, and
     * tuning is assigned last.
     */
    public void reconfigure(DefenseTuning replacement, long tick) {
        List<DangerRecord> retainedMemories = dangerMemory.active(tick);
        stateMachine = SettlementStateMachine.restore(
                replacement, stateMachine.state(), stateMachine.enteredAtTick(),
                stateMachine.lastThreatTick(), stateMachine.transitionReason(),
                stateMachine.history());
        dangerMemory = new BoundedDangerMemory(
                replacement.maximumDangerMemories(), replacement.dangerMemoryTtlTicks());
        dangerMemory.restore(retainedMemories, tick);
        tuning = replacement;
    }

    /** Merges the state of a duplicate settlement record into this one. Hostile
     *  players keep the latest attack tick, and the duplicate's origin wins when
     *  its attack is at least as recent; aggressors and pending repairs are added
     *  where missing, infrastructure is unioned, active danger memory is re-added
     *  through this settlement's bounded memory, and the more urgent state is
     *  kept. Assignments are cleared, counters summed and a scan requested. */
    public void absorb(DefenseSettlement duplicate, long tick) {
        // Absorbing itself, or a record with the same id, would double the counters and union a
        // set with itself, so both are ignored.
        if (duplicate == this || duplicate.id.equals(this.id)) return;
        duplicate.hostilePlayers.forEach((uuid, time) -> {
            // The origin check compares against this settlement's tick from before the merge.
            // Example: this 500, duplicate 500 means the duplicate's origin replaces ours;
            // duplicate 400 keeps ours. A player unknown here defaults to Long.MIN_VALUE, so the
            // duplicate's origin is always taken.
            long existing = this.hostilePlayers.getOrDefault(uuid, Long.MIN_VALUE);
            if (time >= existing && duplicate.hostilePlayerOrigins.containsKey(uuid)) {
                this.hostilePlayerOrigins.put(
                        uuid, duplicate.hostilePlayerOrigins.get(uuid));
            }
            this.hostilePlayers.merge(uuid, time, Math::max);
        });
        // On a key clash, this settlement's aggressor and repair entries win.
        duplicate.activeAggressors.forEach(this.activeAggressors::putIfAbsent);
        duplicate.pendingRepairs.forEach(this.pendingRepairs::putIfAbsent);
        for (InfrastructureType type : InfrastructureType.values()) {
            this.infrastructure.get(type).addAll(duplicate.infrastructure.get(type));
        }
        // Adding each record through this memory's add keeps this settlement's bound in force,
        // rather than copying the duplicate's list wholesale.
        for (DangerRecord danger : duplicate.dangerMemory.active(tick)) {
            this.dangerMemory.add(danger, tick);
        }
        // Only a strictly more urgent state forces a transition; an equal urgency keeps this
        // settlement's state and entry tick.
        if (stateUrgency(duplicate.stateMachine.state())
                > stateUrgency(this.stateMachine.state())) {
            this.stateMachine.force(
                    duplicate.stateMachine.state(), tick, "consolidated_duplicate_settlement");
        }
        // Assignments are emptied here and nothing in this class rebuilds them.
        this.assignments.clear();
        this.lastScanTick = Math.min(this.lastScanTick, duplicate.lastScanTick);
        this.scansPerformed += duplicate.scansPerformed;
        this.entitiesClassified += duplicate.entitiesClassified;
        this.pathRequests += duplicate.pathRequests;
        requestImmediateScan(tick);
    }

    /**
     * Ranks states from NORMAL (0) to FULL_DEFENCE (5). absorb uses it to pick the state to keep.
     */
    public static int stateUrgency(SettlementState state) {
        return switch (state) {
            case NORMAL -> 0;
            case RECOVERY -> 1;
            case LOCAL_ALERT -> 2;
            case LOCAL_SKIRMISH -> 3;
            case WITHDRAWAL -> 4;
            case FULL_DEFENCE -> 5;
        };
    }

    /**
     * An entry without an Aggressor UUID gives a null aggressor id. The list is returned as an
     * unmodifiable copy.
     */
    private static List<DangerRecord> readMemories(class_2499 list) {
        ArrayList<DangerRecord> result = new ArrayList<>();
        for (int index = 0; index < list.size(); index++) {
            class_2487 entry = list.method_10602(index);
            result.add(new DangerRecord(
                    entry.method_25928("Aggressor") ? entry.method_25926("Aggressor") : null,
                    entry.method_10558("Type"), entry.method_10537("Position"),
                    entry.method_10537("Tick"), entry.method_10574("Severity"),
                    entry.method_10550("Victims"), entry.method_10558("Outcome")));
        }
        return List.copyOf(result);
    }

    public void registerInfrastructure(InfrastructureType type, class_2338 pos) {
        // Positions are stored as the long from method_10063, so registering the same position
        // twice keeps one entry, and removing one that is absent changes nothing.
        infrastructure.get(type).add(pos.method_10063());
    }

    public void unregisterInfrastructure(InfrastructureType type, class_2338 pos) {
        infrastructure.get(type).remove(pos.method_10063());
    }

    public Set<Long> infrastructure(InfrastructureType type) {
        // Returns a copy, so callers cannot change the registered positions through it.
        return Set.copyOf(infrastructure.get(type));
    }

    public UUID id() { return id; }
    public class_2338 anchor() { return anchor; }
    public DefenseTuning tuning() { return tuning; }
    public SettlementStateMachine stateMachine() { return stateMachine; }
    /**
     * These map accessors return the live maps, so changes made by callers alter this settlement
     * directly.
     */
    public Map<UUID, Long> hostilePlayers() { return hostilePlayers; }
    public Map<UUID, Long> hostilePlayerOrigins() { return hostilePlayerOrigins; }
    public Map<UUID, AggressorSnapshot> activeAggressors() { return activeAggressors; }
    public Map<UUID, DefenseRole> assignments() { return assignments; }
    public Map<UUID, PendingBlockRepair> pendingRepairs() { return pendingRepairs; }
    public BoundedDangerMemory dangerMemory() { return dangerMemory; }
    public long lastScanTick() { return lastScanTick; }
    /**
     * Every call also counts as one performed scan.
     */
    public void setLastScanTick(long tick) { lastScanTick = tick; scansPerformed++; }
    /**
     * Moves the scan tick 10,000 ticks back, so any interval of up to 10,000 ticks measured from
     * lastScanTick has already passed. Example: tick 50,000 sets 40,000.
     */
    public void requestImmediateScan(long tick) { lastScanTick = tick - 10_000L; }
    public long scansPerformed() { return scansPerformed; }
    public long entitiesClassified() { return entitiesClassified; }
    public void addClassifiedEntities(long count) { entitiesClassified += count; }
    public long pathRequests() { return pathRequests; }
    public void recordPathRequest() { pathRequests++; }
}
