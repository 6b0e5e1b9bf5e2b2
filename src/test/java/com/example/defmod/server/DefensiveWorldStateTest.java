/*
 * Unit tests of DefensiveWorldState that run without a server. Settlements are created directly
 * with default tuning, then checked for which one owns a position and for how consolidateNearby
 * merges nearby records.
 */
package com.example.defmod.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.defmod.config.DefenseTuning;
import com.example.defmod.config.DefensiveConfig;
import com.example.defmod.content.InfrastructureType;
import com.example.defmod.settlement.SettlementState;

import java.util.List;
import java.util.Set;

import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;

class DefensiveWorldStateTest {
    private static final DefenseTuning TUNING = new DefensiveConfig().tuning();
    private final DefensiveWorldState state = new DefensiveWorldState();

    /**
     * Creates settlements anchored at (x, y, 0) and (otherX, otherY, 0) and returns them ordered
     * by id, so index 0 always holds the lower id.
     */
    private List<DefenseSettlement> byId(int x, int y, int otherX, int otherY) {
        DefenseSettlement first = state.getOrCreate(new class_2338(x, y, 0), 0, TUNING);
        DefenseSettlement second = state.getOrCreate(new class_2338(otherX, otherY, 0), 0, TUNING);
        return first.id().compareTo(second.id()) < 0 ? List.of(first, second) : List.of(second, first);
    }

    @Test
    void nearestAnchorOwnsAPositionAndTiesGoToTheLowerId() {
        List<DefenseSettlement> pair = byId(-10, 64, 10, 64);
        for (DefenseSettlement settlement : pair) {
            // x is the sign of the anchor's x, so (-1, 64, 9) is nearer the -10 anchor and (1, 64,
            // 9) nearer the 10 anchor; each must be owned only by its nearer settlement. (0, 64,
            // 7) is equidistant and goes to the lower id.
            class_2338 near = new class_2338(Integer.signum(settlement.anchor().method_10263()), 64, 9);
            assertEquals(List.of(settlement), pair.stream().filter(owner -> state.owns(owner, near)).toList());
        }
        assertTrue(state.owns(pair.get(0), new class_2338(0, 64, 7)));
        assertFalse(state.owns(pair.get(1), new class_2338(0, 64, 7)));
        // A state that never created the settlement reports no ownership for it.
        assertFalse(new DefensiveWorldState().owns(pair.get(0), new class_2338(0, 64, 7)));
    }

    @Test
    void consolidationMergesCloseRecordsKeepingTheUrgentStateAndAllInfrastructure() {
        List<DefenseSettlement> calm = byId(0, 64, 30, 64);
        List<DefenseSettlement> urgent = byId(300, 64, 330, 64);
        // In the third pair, (0, 97, 0) sits 33 blocks above the calm anchor and (-49, 64, 0) lies
        // 49 blocks along x from it. Neither of these merges, while both 30-block pairs do, so 6
        // records become 4.
        byId(0, 97, -49, 64);
        calm.get(0).registerInfrastructure(InfrastructureType.GUARD_POST, new class_2338(1, 64, 1));
        calm.get(1).registerInfrastructure(InfrastructureType.SHELTER, new class_2338(2, 64, 2));
        calm.get(1).stateMachine().force(SettlementState.FULL_DEFENCE, 5, "test");
        urgent.get(0).stateMachine().force(SettlementState.WITHDRAWAL, 5, "test");
        urgent.get(1).stateMachine().force(SettlementState.LOCAL_ALERT, 5, "test");

        // The lower-id record of each pair survives. Calm takes FULL_DEFENCE over NORMAL, urgent
        // keeps WITHDRAWAL over LOCAL_ALERT, and the guard post and shelter end up on one record.
        assertEquals(2, state.consolidateNearby(48, 32, 10));
        assertEquals(4, state.settlements().size());
        assertTrue(state.settlements().containsAll(List.of(calm.get(0), urgent.get(0))));
        assertEquals(SettlementState.FULL_DEFENCE, calm.get(0).stateMachine().state());
        assertEquals(SettlementState.WITHDRAWAL, urgent.get(0).stateMachine().state());
        assertEquals(Set.of(new class_2338(1, 64, 1).method_10063()), calm.get(0).infrastructure(InfrastructureType.GUARD_POST));
        assertEquals(Set.of(new class_2338(2, 64, 2).method_10063()), calm.get(0).infrastructure(InfrastructureType.SHELTER));
    }
}
