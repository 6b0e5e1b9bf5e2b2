/*
 * Drives SettlementStateMachine directly with handmade assessments and explicit ticks. The tests
 * check staged escalation, the confirmation delays around WITHDRAWAL, the all-clear cooldown into
 * RECOVERY, and the reason strings, which append the assessment cause after a colon.
 */
package com.example.defmod.settlement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.example.defmod.config.DefenseTuning;
import com.example.defmod.threat.ThreatAssessment;

import org.junit.jupiter.api.Test;

class SettlementStateMachineTest {
    static final DefenseTuning TUNING = new DefenseTuning(1.0, 8.0, 1000.0, 1000.0, 3.0, 4.0, 0.3, 200, 6000, 64, 4);

    /**
     * Only the recommended state and the withdrawal and hard flags vary; the two scores stay 5.0
     * and 1.0 and the cause is always "cause".
     */
    static ThreatAssessment assessment(SettlementState recommended, boolean withdrawal, boolean hard) {
        return new ThreatAssessment(5.0, 1.0, recommended, withdrawal, hard, "cause");
    }

    @Test
    void localThreatsStageThroughAlertAndFullDefenceIsHeldUntilAllClear() {
        SettlementStateMachine machine = new SettlementStateMachine(TUNING, 0);
        // From NORMAL, a LOCAL_SKIRMISH recommendation moves only one step, to LOCAL_ALERT. A
        // second one reaches LOCAL_SKIRMISH, and the hard flag jumps to FULL_DEFENCE even with a
        // lower recommendation.
        assertEquals(SettlementState.LOCAL_ALERT,
                machine.applyAssessment(assessment(SettlementState.LOCAL_SKIRMISH, false, false), 1).to());
        assertEquals("local_threat_detected", machine.transitionReason());
        assertEquals(SettlementState.LOCAL_SKIRMISH,
                machine.applyAssessment(assessment(SettlementState.LOCAL_SKIRMISH, false, false), 2).to());
        assertEquals(SettlementState.FULL_DEFENCE,
                machine.applyAssessment(assessment(SettlementState.LOCAL_ALERT, false, true), 3).to());
        // Without the hard flag, a lower recommendation does not demote FULL_DEFENCE; a record is
        // still returned, with to() unchanged.
        TransitionRecord held = machine.applyAssessment(assessment(SettlementState.LOCAL_ALERT, false, false), 4);
        assertEquals(SettlementState.FULL_DEFENCE, held.to());
        assertEquals("full_defence_held_until_all_clear:cause", held.reason());
    }

    @Test
    void withdrawalNeedsConfirmedPressureAndConfirmedRelief() {
        SettlementStateMachine machine = new SettlementStateMachine(TUNING, 0);
        // The withdrawal flag cannot skip staging: from NORMAL and from LOCAL_ALERT, the machine
        // still advances one step at a time.
        assertEquals(SettlementState.LOCAL_ALERT,
                machine.applyAssessment(assessment(SettlementState.LOCAL_SKIRMISH, true, false), 1).to());
        assertEquals(SettlementState.LOCAL_SKIRMISH,
                machine.applyAssessment(assessment(SettlementState.LOCAL_SKIRMISH, true, false), 2).to());
        SettlementStateMachine alerted = new SettlementStateMachine(TUNING, 0);
        alerted.applyAssessment(assessment(SettlementState.LOCAL_ALERT, false, false), 1);
        assertEquals(SettlementState.LOCAL_SKIRMISH,
                alerted.applyAssessment(assessment(SettlementState.WITHDRAWAL, true, false), 2).to());
        assertEquals("withdrawal_pressure_observed:cause",
                machine.applyAssessment(assessment(SettlementState.LOCAL_SKIRMISH, true, false), 3).reason());
        // Pressure seen at tick 3 does not carry over. After re-entering FULL_DEFENCE at tick 10,
        // pressure is seen again at 20, and WITHDRAWAL waits until 80, 60 ticks later.
        machine.applyAssessment(assessment(SettlementState.FULL_DEFENCE, false, true), 10);
        assertEquals("withdrawal_pressure_observed:cause",
                machine.applyAssessment(assessment(SettlementState.FULL_DEFENCE, true, true), 20).reason());
        assertEquals(SettlementState.FULL_DEFENCE,
                machine.applyAssessment(assessment(SettlementState.FULL_DEFENCE, true, true), 79).to());
        assertEquals(SettlementState.WITHDRAWAL,
                machine.applyAssessment(assessment(SettlementState.FULL_DEFENCE, true, true), 80).to());
        // Relief first seen at tick 90 holds WITHDRAWAL through 189 and returns to FULL_DEFENCE at
        // 190, 100 ticks later.
        assertEquals("withdrawal_relief_observed:cause",
                machine.applyAssessment(assessment(SettlementState.FULL_DEFENCE, false, true), 90).reason());
        assertEquals(SettlementState.WITHDRAWAL,
                machine.applyAssessment(assessment(SettlementState.FULL_DEFENCE, false, true), 189).to());
        TransitionRecord ended = machine.applyAssessment(assessment(SettlementState.FULL_DEFENCE, false, true), 190);
        assertEquals(SettlementState.FULL_DEFENCE, ended.to());
        assertEquals("withdrawal_ended:cause", ended.reason());
    }

    @Test
    void allClearWaitsForCooldownThenRecoveryCompletesOrThreatReturns() {
        SettlementStateMachine machine = new SettlementStateMachine(TUNING, 0);
        machine.applyAssessment(assessment(SettlementState.FULL_DEFENCE, false, true), 100);
        // The cooldown counts from entering FULL_DEFENCE at tick 100, not from the first NORMAL
        // recommendation at 299, so RECOVERY begins at 300.
        assertEquals("waiting_for_all_clear_cooldown",
                machine.applyAssessment(assessment(SettlementState.NORMAL, false, false), 299).reason());
        assertEquals(SettlementState.RECOVERY,
                machine.applyAssessment(assessment(SettlementState.NORMAL, false, false), 300).to());
        // A threat during RECOVERY restarts at LOCAL_ALERT; completeRecovery then throws because
        // the state is no longer RECOVERY.
        TransitionRecord returned = machine.applyAssessment(assessment(SettlementState.LOCAL_SKIRMISH, false, false), 301);
        assertEquals(SettlementState.LOCAL_ALERT, returned.to());
        assertEquals("threat_returned:cause", returned.reason());
        assertThrows(IllegalStateException.class, () -> machine.completeRecovery(302));
        machine.force(SettlementState.RECOVERY, 303, "admin_command");
        assertEquals("forced:admin_command", machine.transitionReason());
        assertEquals(SettlementState.NORMAL, machine.completeRecovery(304).to());
        // Four records remain and the first is a move into RECOVERY, so the tick-100 move into
        // FULL_DEFENCE is no longer among them.
        assertEquals(4, machine.history().size());
        assertEquals(SettlementState.RECOVERY, machine.history().getFirst().to());
    }
}
