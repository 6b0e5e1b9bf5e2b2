/*
 * Keeps a per-world map of defense settlements and persists it through the TYPE factory under
 * SAVE_KEY. Lookups reuse the nearest settlement whose anchor lies within a horizontal radius and
 * vertical band, or create one at the given anchor. consolidateNearby merges settlements whose
 * anchors fall within those limits, and owns assigns a position to the settlement with the nearest
 * anchor. Adding, merging or reconfiguring settlements calls method_80. Saving writes a schema
 * version plus one compound per settlement; loading skips entries that fail to parse and gives
 * each settlement the tuning from the current config.
 */
package com.example.defmod.server;

import com.example.defmod.DefensiveMod;
import com.example.defmod.config.DefenseTuning;
import com.example.defmod.config.DefensiveConfig;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public final class DefensiveWorldState extends class_18 {
    private static final int SCHEMA_VERSION = 1;
    private static final String SAVE_KEY = "defensivemod_settlements";
    /**
     * The no-argument constructor supplies a fresh empty state, and fromNbt rebuilds one from
     * saved data.
     */
    private static final class_18.class_8645<DefensiveWorldState> TYPE = new class_18.class_8645<>(
            DefensiveWorldState::new,
            DefensiveWorldState::fromNbt,
            null
    );

    /**
     * For settlements made by getOrCreate, the key is derived from the anchor, so an anchor maps
     * to at most one entry; loaded settlements keep their persisted id.
     */
    private final Map<UUID, DefenseSettlement> settlements = new HashMap<>();

    public static DefensiveWorldState get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, SAVE_KEY);
    }

    public DefenseSettlement getOrCreate(class_2338 anchor, long tick) {
        return getOrCreate(anchor, tick, DefensiveConfig.current().tuning());
    }

    DefenseSettlement getOrCreate(class_2338 anchor,
                                  long tick,
                                  DefenseTuning tuning) {
        // nameUUIDFromBytes is deterministic, so the same anchor always yields the same UUID and
        // finds the existing settlement instead of adding a duplicate.
        UUID id = UUID.nameUUIDFromBytes(
                Long.toString(anchor.method_10063()).getBytes(StandardCharsets.UTF_8)
        );
        DefenseSettlement existing = settlements.get(id);
        if (existing != null) {
            return existing;
        }
        DefenseSettlement created = new DefenseSettlement(id, anchor, tuning, tick);
        settlements.put(id, created);
        // Only reached when a settlement was added; returning an existing one does not call
        // method_80.
        method_80();
        return created;
    }

    public DefenseSettlement getOrCreateNearby(class_2338 anchor,
                                               double maximumHorizontalDistance,
                                               double maximumVerticalDistance,
                                               long tick) {
        Optional<DefenseSettlement> nearby = nearestWithin(
                anchor,
                maximumHorizontalDistance,
                maximumVerticalDistance
        );
        // A new settlement is created only when none passes both distance limits, and it is
        // anchored at this anchor.
        return nearby.orElseGet(() -> getOrCreate(anchor, tick));
    }

    DefenseSettlement getOrCreateNearby(class_2338 anchor,
                                        double maximumHorizontalDistance,
                                        double maximumVerticalDistance,
                                        long tick,
                                        DefenseTuning tuning) {
        Optional<DefenseSettlement> nearby = nearestWithin(
                anchor,
                maximumHorizontalDistance,
                maximumVerticalDistance
        );
        return nearby.orElseGet(() -> getOrCreate(anchor, tick, tuning));
    }

    /**
     * Merges until no two anchors are within the limits and returns how many merges happened. Each
     * merge removes one entry, so n settlements allow at most n−1 merges and the loop ends. Later
     * passes compare against the surviving settlement's anchor as it stands after absorb, so
     * chains such as A near B and B near C may or may not collapse fully.
     */
    public int consolidateNearby(double maximumHorizontalDistance,
                                 double maximumVerticalDistance,
                                 long tick) {
        int merged = 0;
        boolean changed;
        do {
            changed = false;
            // Sorting by id makes the merge order independent of HashMap iteration, and the
            // lower-id settlement of each pair survives.
            List<DefenseSettlement> ordered = settlements.values().stream()
                    .sorted(Comparator.comparing(DefenseSettlement::id))
                    .toList();
            outer:
            for (int leftIndex = 0; leftIndex < ordered.size(); leftIndex++) {
                DefenseSettlement left = ordered.get(leftIndex);
                for (int rightIndex = leftIndex + 1; rightIndex < ordered.size(); rightIndex++) {
                    DefenseSettlement right = ordered.get(rightIndex);
                    if (!withinDistance(
                            left.anchor(),
                            right.anchor(),
                            maximumHorizontalDistance,
                            maximumVerticalDistance
                    )) {
                        continue;
                    }
                    left.absorb(right, tick);
                    settlements.remove(right.id());
                    merged++;
                    changed = true;
                    method_80();
                    // The list is a snapshot that no longer matches the map after the removal, so
                    // the scan restarts from a freshly sorted list.
                    break outer;
                }
            }
        } while (changed);
        return merged;
    }

    public Optional<DefenseSettlement> nearest(class_2338 pos, double maximumDistance) {
        // Squaring the limit lets the check skip a square root; a maximumDistance of 8 gives 64.
        // Among equal distances, min keeps whichever the HashMap yields first.
        double maximumSquared = maximumDistance * maximumDistance;
        return settlements.values().stream()
                .filter(settlement -> settlement.anchor().method_10262(pos) <= maximumSquared)
                .min(Comparator.comparingDouble(settlement -> settlement.anchor().method_10262(pos)));
    }

    /**
     * A position belongs to the settlement whose anchor is nearest to it;
     * equal distances are resolved by settlement id.
     */
    public boolean owns(DefenseSettlement settlement, class_2338 pos) {
        // There is no distance limit, so with any settlements present exactly one owns every
        // position; an empty map yields false. Matching uses ids, so a different instance with the
        // same id also counts.
        return settlements.values().stream()
                .min(Comparator.comparingDouble((DefenseSettlement candidate) ->
                        squaredDistance(candidate.anchor(), pos)
                ).thenComparing(DefenseSettlement::id))
                .map(nearest -> nearest.id().equals(settlement.id()))
                .orElse(false);
    }

    public Collection<DefenseSettlement> settlements() {
        // Returns the map's live values view rather than a copy, so iterating it while getOrCreate
        // or consolidateNearby changes the map can fail.
        return settlements.values();
    }

    private Optional<DefenseSettlement> nearestWithin(class_2338 pos,
                                                      double maximumHorizontalDistance,
                                                      double maximumVerticalDistance) {
        // Candidates must pass the horizontal radius and vertical band test, but the winner is
        // chosen by full 3D squared distance.
        return settlements.values().stream()
                .filter(settlement -> withinDistance(
                        settlement.anchor(),
                        pos,
                        maximumHorizontalDistance,
                        maximumVerticalDistance
                ))
                .min(Comparator.comparingDouble(
                        settlement -> squaredDistance(settlement.anchor(), pos)
                ));
    }

    /**
     * Tests a vertical cylinder, not a sphere. With offsets x=3, z=4 and a method_10264 difference
     * of 5, and limits 5 horizontal and 4 vertical: 9+16=25 ≤ 25 passes, but 5 > 4 fails.
     */
    static boolean withinDistance(class_2338 first,
                                          class_2338 second,
                                          double maximumHorizontalDistance,
                                          double maximumVerticalDistance) {
        double x = first.method_10263() - second.method_10263();
        double z = first.method_10260() - second.method_10260();
        return x * x + z * z <= maximumHorizontalDistance * maximumHorizontalDistance
                && Math.abs(first.method_10264() - second.method_10264()) <= maximumVerticalDistance;
    }

    private static double squaredDistance(class_2338 first, class_2338 second) {
        double x = first.method_10263() - second.method_10263();
        double y = first.method_10264() - second.method_10264();
        double z = first.method_10260() - second.method_10260();
        return x * x + y * y + z * z;
    }

    public void reconfigure(DefenseTuning tuning, long tick) {
        settlements.values().forEach(settlement -> settlement.reconfigure(tuning, tick));
        // Called once after every settlement is updated, not once per settlement.
        method_80();
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        // Written so that fromNbt can detect saves from a newer schema.
        nbt.method_10569("SchemaVersion", SCHEMA_VERSION);
        class_2499 list = new class_2499();
        // The order follows HashMap iteration; the loader keys entries by id, so order does not
        // matter.
        settlements.values().forEach(settlement -> list.add(settlement.writeNbt()));
        nbt.method_10566("Settlements", list);
        return nbt;
    }

    private static DefensiveWorldState fromNbt(class_2487 nbt,
                                                       class_7225.class_7874 registries) {
        DefensiveWorldState state = new DefensiveWorldState();
        DefenseTuning tuning = DefensiveConfig.current().tuning();
        int schemaVersion = nbt.method_10550("SchemaVersion");
        // A newer schema only logs a warning, and loading continues with the same parsing.
        if (schemaVersion > SCHEMA_VERSION) {
            DefensiveMod.LOGGER.warn(
                    "Defensive Villagers save schema {} is newer than supported schema {}; attempting a best-effort load",
                    schemaVersion,
                    SCHEMA_VERSION
            );
        }
        // 10 is the compound tag type
        class_2499 list = nbt.method_10554("Settlements", 10);
        for (int index = 0; index < list.size(); index++) {
            // Each entry gets its own try, so a RuntimeException from one malformed compound skips
            // only that entry; if ids repeat, the later entry replaces the earlier one.
            try {
                DefenseSettlement settlement = DefenseSettlement.fromNbt(
                        list.method_10602(index),
                        tuning
                );
                state.settlements.put(settlement.id(), settlement);
            } catch (RuntimeException exception) {
                DefensiveMod.LOGGER.warn(
                        "Skipping invalid persisted Defensive Villagers settlement at index {}: {}",
                        index,
                        exception.getMessage()
                );
            }
        }
        return state;
    }
}
