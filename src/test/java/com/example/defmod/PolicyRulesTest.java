/*
 * Checks the small stateless policies that gate behaviour, one boundary at a time: attack and
 * shield timing, movement retries, golem count smoothing, engagement distances, raid ownership,
 * ambient threat activation, recovery, equipment loans, duty, trading, the equipment pool and
 * guardian handoffs. Most cases place one argument just on each side of a limit to show whether
 * that limit is inclusive.
 */
package com.example.defmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.defmod.combat.DefenderCombatPolicy;
import com.example.defmod.combat.ProtectorShieldPolicy;
import com.example.defmod.equipment.EquipmentAvailability;
import com.example.defmod.equipment.LoanedEquipmentGuard;
import com.example.defmod.golem.GolemCapacityStabilityPolicy;
import com.example.defmod.guardian.GuardianHandoffTracker;
import com.example.defmod.navigation.MovementRetryPolicy;
import com.example.defmod.navigation.MovementRetryPolicy.Decision;
import com.example.defmod.role.DefenderInteractionPolicy;
import com.example.defmod.role.DefenseRole;
import com.example.defmod.role.DefensiveDutyPolicy;
import com.example.defmod.server.DefenseEngagementPolicy;
import com.example.defmod.server.DefenseEngagementPolicy.Position;
import com.example.defmod.server.RaidOwnershipPolicy;
import com.example.defmod.settlement.RecoveryCompletionPolicy;
import com.example.defmod.settlement.SettlementState;
import com.example.defmod.threat.AmbientThreatPolicy;

import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PolicyRulesTest {
    @Test
    void combatAttacksOnlyInReachAfterCooldownAndNotOnTheEquipTick() {
        // A first value of 4.0 passes and 4.1 fails, so that bound is inclusive. In the second
        // overload, a true second flag blocks the attack, and lowering the fourth argument from 40
        // to 39 with the others at 20 also blocks it.
        assertTrue(DefenderCombatPolicy.mayAttack(4.0, 2.0, false, 40, 20, 20));
        assertFalse(DefenderCombatPolicy.mayAttack(4.1, 2.0, false, 40, 20, 20));
        assertFalse(DefenderCombatPolicy.mayAttack(true, true, 40, 0, 20));
        assertFalse(DefenderCombatPolicy.mayAttack(true, false, 39, 20, 20));
        assertTrue(DefenderCombatPolicy.shouldPursue(false));
        // The shield rises only for PROTECTOR, with the fifth value at least the sixth (100
        // against 100, not 99) and the fourth flag false.
        assertTrue(ProtectorShieldPolicy.shouldRaise(DefenseRole.PROTECTOR, true, true, false, 100, 100));
        assertFalse(ProtectorShieldPolicy.shouldRaise(DefenseRole.PROTECTOR, true, true, false, 99, 100));
        assertFalse(ProtectorShieldPolicy.shouldRaise(DefenseRole.PROTECTOR, true, true, true, 100, 0));
        assertFalse(ProtectorShieldPolicy.shouldRaise(DefenseRole.MELEE, true, true, false, 100, 0));
    }

    @Test
    void movementRetriesWaitForBackoffAndKeepActiveRequests() {
        // Backoff waits; at tick 30 an active request is kept; without the retry flag, or with a
        // zero fourth-to-last value, it attempts at once; a zero last value throws.
        assertEquals(Decision.WAIT_FOR_RETRY, MovementRetryPolicy.decide(10, 20, 5, true, 20));
        assertEquals(Decision.KEEP_CURRENT_REQUEST, MovementRetryPolicy.decide(30, 20, 15, true, 20, true));
        assertEquals(Decision.ATTEMPT, MovementRetryPolicy.decide(30, 20, 15, true, 20, false));
        assertEquals(Decision.ATTEMPT, MovementRetryPolicy.decide(10, 20, 5, false, 20));
        assertEquals(Decision.ATTEMPT, MovementRetryPolicy.decide(40, 0, 15, true, 20));
        assertThrows(IllegalArgumentException.class, () -> MovementRetryPolicy.decide(1, 0, 0, true, 0));
    }

    @Test
    void golemCapacityHoldsADropOnlyDuringTheGracePeriod() {
        // The first sample settles on 2, not 3.
        var sample = GolemCapacityStabilityPolicy.update(null, 3, 2, 0, 40);
        assertEquals(2, sample.stableCount());
        // A drop to 0 is held at tick 40, exactly 40 after the last confirmation, but released at
        // 41. The last case yields 1 at tick 10 when the third argument is 1.
        var held = GolemCapacityStabilityPolicy.update(sample, 0, 2, 40, 40);
        assertEquals(2, held.stableCount());
        assertEquals(0, held.lastConfirmedTick());
        assertEquals(0, GolemCapacityStabilityPolicy.update(held, 0, 2, 41, 40).stableCount());
        assertEquals(1, GolemCapacityStabilityPolicy.update(sample, 0, 1, 10, 40).stableCount());
    }

    @Test
    void engagementBoundariesAndRaidOwnership() {
        Position anchor = new Position(0, 64, 0);
        // With the golem at x 10, a target at (20, 70) may be engaged, but one at x 40 or at
        // height 77 (13 above, over the last argument 12) may not; a negative last argument always
        // refuses.
        assertTrue(DefenseEngagementPolicy.golemMayEngage(anchor, new Position(10, 64, 0), new Position(20, 70, 0), 32, 32, 12));
        assertFalse(DefenseEngagementPolicy.golemMayEngage(anchor, new Position(10, 64, 0), new Position(40, 64, 0), 32, 32, 12));
        assertFalse(DefenseEngagementPolicy.golemMayEngage(anchor, new Position(10, 64, 0), new Position(20, 77, 0), 32, 32, 12));
        assertFalse(DefenseEngagementPolicy.golemMayEngage(anchor, anchor, anchor, 32, 32, -1));
        // (30, 90, 30) is about 42.4 across and 26 up, inside 56 and 32; at height 97 it is 33 up,
        // outside.
        assertTrue(DefenseEngagementPolicy.targetWithinSettlementBoundary(anchor, new Position(30, 90, 30), 56, 32));
        assertFalse(DefenseEngagementPolicy.targetWithinSettlementBoundary(anchor, new Position(30, 97, 30), 56, 32));
        // Expiry is strict: 600 elapsed of 600 still holds and 601 expires, while a negative
        // window expires at once.
        assertFalse(DefenseEngagementPolicy.hostilePlayerExpired(0, 600, 600));
        assertTrue(DefenseEngagementPolicy.hostilePlayerExpired(0, 601, 600));
        assertTrue(DefenseEngagementPolicy.hostilePlayerExpired(0, 1, -5));
        // A claim needs the first and third flags true and the second false; a settlement stays
        // active for its raid with a count of 1, but not 0.
        assertTrue(RaidOwnershipPolicy.claimsParticipant(true, false, true));
        assertFalse(RaidOwnershipPolicy.claimsParticipant(false, true, true));
        assertFalse(RaidOwnershipPolicy.claimsParticipant(true, false, false));
        assertTrue(RaidOwnershipPolicy.activeForSettlement(false, 1));
        assertFalse(RaidOwnershipPolicy.activeForSettlement(false, 0));
    }

    @Test
    void ambientThreatsNeedContactOrProximity() {
        // Either contact flag alone activates; otherwise both distances must be within 16 and 12
        // inclusive, and 16.5 or 12.5 fails.
        assertTrue(AmbientThreatPolicy.shouldActivate(true, false, 100, 100, 16, 12));
        assertTrue(AmbientThreatPolicy.shouldActivate(false, true, 100, 100, 16, 12));
        assertTrue(AmbientThreatPolicy.shouldActivate(false, false, 16, 12, 16, 12));
        assertFalse(AmbientThreatPolicy.shouldActivate(false, false, 16.5, 0, 16, 12));
        assertFalse(AmbientThreatPolicy.shouldActivate(false, false, 0, 12.5, 16, 12));
    }

    @Test
    void recoveryLoansAndDutyRules() {
        // Completion needs the first value to reach 100 and the third to be 0; a negative first
        // value throws.
        assertTrue(RecoveryCompletionPolicy.mayComplete(100, 100, 0));
        assertFalse(RecoveryCompletionPolicy.mayComplete(100, 100, 1));
        assertFalse(RecoveryCompletionPolicy.mayComplete(99, 100, 0));
        assertThrows(IllegalArgumentException.class, () -> RecoveryCompletionPolicy.mayComplete(-1, 100, 0));
        UUID loan = UUID.randomUUID();
        // A replacement is refused only when the first flag is true, a loan exists, and the new
        // value is not that same loan.
        assertTrue(LoanedEquipmentGuard.rejectReplacement(true, Optional.of(loan), Optional.empty()));
        assertFalse(LoanedEquipmentGuard.rejectReplacement(true, Optional.of(loan), Optional.of(loan)));
        assertFalse(LoanedEquipmentGuard.rejectReplacement(false, Optional.of(loan), Optional.empty()));
        assertFalse(LoanedEquipmentGuard.rejectReplacement(true, Optional.empty(), Optional.of(loan)));
        // Assignments stay on during WITHDRAWAL but not RECOVERY; trading is blocked for SUPPORT,
        // not for REPAIR or a null role.
        assertTrue(DefensiveDutyPolicy.assignmentsActive(SettlementState.WITHDRAWAL));
        assertFalse(DefensiveDutyPolicy.assignmentsActive(SettlementState.RECOVERY));
        assertTrue(DefenderInteractionPolicy.blocksTrading(DefenseRole.SUPPORT));
        assertFalse(DefenderInteractionPolicy.blocksTrading(DefenseRole.REPAIR));
        assertFalse(DefenderInteractionPolicy.blocksTrading(null));
    }

    @Test
    void equipmentPoolReservesOnlyCompleteKits() {
        EquipmentAvailability pool = new EquipmentAvailability();
        // A ranged kit needs both a weapon and ammunition, so one weapon alone is refused until
        // one ammunition is added.
        pool.addRangedWeapons(1);
        assertFalse(pool.reserveRangedKit(true, true));
        pool.addRangedAmmunition(1);
        assertTrue(pool.reserveRangedKit(true, true));
        assertFalse(pool.reserveRangedKit(true, false));
        assertFalse(pool.reserveMeleeWeapon());
        assertThrows(IllegalArgumentException.class, () -> pool.addSupportSupplies(-1));
        GuardianHandoffTracker handoffs = new GuardianHandoffTracker();
        UUID child = UUID.randomUUID();
        UUID guardian = UUID.randomUUID();
        // Each child keeps its first recipient; a second guardian is refused until forgetRecipient
        // clears every entry pointing at the first.
        assertTrue(handoffs.tryRecord(child, guardian));
        assertFalse(handoffs.tryRecord(child, UUID.randomUUID()));
        handoffs.forgetRecipient(guardian);
        assertEquals(Optional.empty(), handoffs.recipientFor(child));
    }
}
