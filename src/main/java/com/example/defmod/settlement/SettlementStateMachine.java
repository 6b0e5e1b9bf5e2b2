/*
 * Moves a settlement through defence states in response to periodic threat assessments, and keeps
 * a bounded history of the real state changes. applyAssessment is the main entry point. It first
 * updates the last-threat tick and clears whichever withdrawal streak the assessment contradicts.
 * It then picks an outcome by checking, in order: hard escalation, all-clear, a return from
 * RECOVERY, withdrawal, and finally the plain recommendation. Every non-forced change goes through
 * transition, which throws for any edge missing from ALLOWED. Entering or leaving WITHDRAWAL needs
 * a run of matching assessments, tracked by two since-ticks that use -1 for unset and that every
 * real transition clears.
 */
package com.example.defmod.settlement;

import com.example.defmod.config.DefenseTuning;
import com.example.defmod.threat.ThreatAssessment;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class SettlementStateMachine {
    /**
     * Entry needs withdrawal pressure to hold for 60 ticks after it is first seen, while exit
     * needs relief to hold for 100 ticks, so leaving WITHDRAWAL takes longer than entering it.
     */
    private static final long WITHDRAWAL_PRESSURE_CONFIRMATION_TICKS = 60L;
    private static final long WITHDRAWAL_RELIEF_CONFIRMATION_TICKS = 100L;
    /**
     * Lists, for each state, the targets a non-forced transition may reach; force bypasses this
     * table.
     */
    private static final Map<SettlementState, EnumSet<SettlementState>> ALLOWED = allowedTransitions();

    private final DefenseTuning tuning;
    private final Deque<TransitionRecord> history = new ArrayDeque<>();
    private SettlementState state;
    private long enteredAtTick;
    private long lastThreatTick;
    private long withdrawalPressureSinceTick = -1L;
    private long withdrawalReliefSinceTick = -1L;
    private String transitionReason;

    public SettlementStateMachine(DefenseTuning tuning, long initialTick) {
        // A new machine starts in NORMAL with lastThreatTick set to initialTick, so the all-clear
        // cooldown is counted from creation.
        this(tuning, SettlementState.NORMAL, initialTick, initialTick, "initial_state", List.of());
    }

    private SettlementStateMachine(DefenseTuning tuning,
                                   SettlementState state,
                                   long enteredAtTick,
                                   long lastThreatTick,
                                   String transitionReason,
                                   List<TransitionRecord> restoredHistory) {
        this.tuning = Objects.requireNonNull(tuning, "tuning");
        this.state = Objects.requireNonNull(state, "state");
        this.enteredAtTick = enteredAtTick;
        this.lastThreatTick = lastThreatTick;
        this.transitionReason = Objects.requireNonNull(transitionReason, "transitionReason");
        // Replaying through remember trims restored history to maximumTransitionHistory, keeping
        // the newest entries; both withdrawal streaks start unset.
        restoredHistory.forEach(this::remember);
    }

    public static SettlementStateMachine restore(DefenseTuning tuning,
                                                 SettlementState state,
                                                 long enteredAtTick,
                                                 long lastThreatTick,
                                                 String reason,
                                                 List<TransitionRecord> history) {
        return new SettlementStateMachine(
                tuning,
                state,
                enteredAtTick,
                lastThreatTick,
                reason,
                history
        );
    }

    public TransitionRecord applyAssessment(ThreatAssessment assessment, long tick) {
        Objects.requireNonNull(assessment, "assessment");
        // Any non-NORMAL recommendation counts as a threat; Math.max stops an older tick from
        // moving lastThreatTick backwards.
        if (assessment.recommendedState() != SettlementState.NORMAL) {
            lastThreatTick = Math.max(lastThreatTick, tick);
        }
        // A pressure streak is broken by any assessment that does not recommend withdrawal, and a
        // relief streak by any assessment that does.
        if (assessment.withdrawalRecommended()) {
            withdrawalReliefSinceTick = -1L;
        } else {
            withdrawalPressureSinceTick = -1L;
        }
        // Hard escalation only holds or confirms withdrawal when withdrawal is recommended and the
        // state allows it; in every other case it moves straight to FULL_DEFENCE without the table
        // check, except from WITHDRAWAL, which still needs the relief streak.
        if (assessment.hardEscalation()) {
            if (assessment.withdrawalRecommended()) {
                if (state == SettlementState.WITHDRAWAL) {
                    return unchanged(tick, "withdrawal_continues:" + assessment.reason());
                }
                if (state == SettlementState.LOCAL_SKIRMISH
                        || state == SettlementState.FULL_DEFENCE) {
                    return considerWithdrawalEntry(assessment, tick);
                }
            }
            if (state == SettlementState.WITHDRAWAL) {
                return considerWithdrawalExit(assessment, tick);
            }
            return transition(SettlementState.FULL_DEFENCE, tick, assessment.reason(), true);
        }
        if (assessment.recommendedState() == SettlementState.NORMAL) {
            if (state == SettlementState.NORMAL) {
                return unchanged(tick, assessment.reason());
            }
            if (state != SettlementState.RECOVERY) {
                // Example: with a cooldown of 200 and the last threat at tick 1000, an all-clear
                // at 1150 waits (150 < 200), and one at 1200 enters RECOVERY.
                if (tick - lastThreatTick < tuning.recoveryCooldownTicks()) {
                    return unchanged(tick, "waiting_for_all_clear_cooldown");
                }
                return transition(
                        SettlementState.RECOVERY,
                        tick,
                        "verified_all_clear",
                        false
                );
            }
            // All-clears never finish RECOVERY; only completeRecovery returns the settlement to
            // NORMAL.
            return unchanged(tick, "recovery_in_progress");
        }
        // This check runs before the withdrawal check, so even a withdrawal recommendation during
        // RECOVERY only steps back to LOCAL_ALERT, unless FULL_DEFENCE is recommended.
        if (state == SettlementState.RECOVERY) {
            SettlementState staged = assessment.recommendedState() == SettlementState.FULL_DEFENCE
                    ? SettlementState.FULL_DEFENCE
                    : SettlementState.LOCAL_ALERT;
            return transition(
                    staged,
                    tick,
                    "threat_returned:" + assessment.reason(),
                    false
            );
        }
        if (assessment.withdrawalRecommended()) {
            if (state == SettlementState.WITHDRAWAL) {
                return unchanged(tick, "withdrawal_continues:" + assessment.reason());
            }
            if (state != SettlementState.LOCAL_SKIRMISH && state != SettlementState.FULL_DEFENCE) {
                // Reached only from NORMAL or LOCAL_ALERT. From NORMAL, a milder recommendation
                // becomes LOCAL_ALERT; from LOCAL_ALERT, a WITHDRAWAL recommendation becomes
                // LOCAL_SKIRMISH.
                SettlementState staged = assessment.recommendedState() == SettlementState.FULL_DEFENCE
                        || state == SettlementState.LOCAL_ALERT
                        ? assessment.recommendedState()
                        : SettlementState.LOCAL_ALERT;
                if (staged == SettlementState.WITHDRAWAL) {
                    staged = SettlementState.LOCAL_SKIRMISH;
                }
                // Withdrawal is only considered from LOCAL_SKIRMISH or
                // FULL_DEFENCE; other states escalate first.
                return transition(
                        staged,
                        tick,
                        assessment.reason(),
                        false
                );
            }
            return considerWithdrawalEntry(assessment, tick);
        }
        // Without a withdrawal recommendation, WITHDRAWAL can only end through the relief streak.
        if (state == SettlementState.WITHDRAWAL) {
            return considerWithdrawalExit(assessment, tick);
        }
        if (state == SettlementState.FULL_DEFENCE
                && assessment.recommendedState() != SettlementState.FULL_DEFENCE) {
            // FULL_DEFENCE is not lowered by a milder recommendation; it is held
            // until an all-clear moves the settlement into RECOVERY.
            return unchanged(tick, "full_defence_held_until_all_clear:" + assessment.reason());
        }
        // From NORMAL, any non-FULL_DEFENCE recommendation first stops at LOCAL_ALERT.
        if (state == SettlementState.NORMAL
                && assessment.recommendedState() != SettlementState.FULL_DEFENCE) {
            return transition(
                    SettlementState.LOCAL_ALERT,
                    tick,
                    "local_threat_detected",
                    false
            );
        }
        // Left here are LOCAL_ALERT, LOCAL_SKIRMISH, or FULL_DEFENCE with FULL_DEFENCE recommended
        // (a no-op); a recommended target missing from ALLOWED makes transition throw.
        return transition(assessment.recommendedState(), tick, assessment.reason(), false);
    }

    /**
     * Checks only that the current state is RECOVERY; elapsed time and outstanding loans are left
     * to the caller.
     */
    public TransitionRecord completeRecovery(long tick) {
        if (state != SettlementState.RECOVERY) {
            throw new IllegalStateException("Recovery can only complete from RECOVERY");
        }
        return transition(SettlementState.NORMAL, tick, "recovery_complete", false);
    }

    /**
     * Skips the ALLOWED check, but forcing the current state is still a no-op that only replaces
     * transitionReason.
     */
    public TransitionRecord force(SettlementState target, long tick, String reason) {
        return transition(target, tick, "forced:" + reason, true);
    }

    private TransitionRecord considerWithdrawalEntry(ThreatAssessment assessment, long tick) {
        // Example: pressure is first seen at tick 1000 and the streak starts; at 1030 entry is
        // pending (30 < 60); at 1060 the state moves to WITHDRAWAL.
        if (withdrawalPressureSinceTick < 0L) {
            withdrawalPressureSinceTick = tick;
            return unchanged(tick, "withdrawal_pressure_observed:" + assessment.reason());
        }
        long stableTicks = tick - withdrawalPressureSinceTick;
        if (stableTicks < WITHDRAWAL_PRESSURE_CONFIRMATION_TICKS) {
            return unchanged(tick, "withdrawal_pressure_pending:" + assessment.reason());
        }
        withdrawalPressureSinceTick = -1L;
        return transition(
                SettlementState.WITHDRAWAL,
                tick,
                "withdrawal_started:" + assessment.reason(),
                false
        );
    }

    /**
     * Example: relief is first seen at tick 2000; at 2099 exit is pending (99 < 100); at 2100 the
     * state steps down to FULL_DEFENCE rather than straight to a milder state.
     */
    private TransitionRecord considerWithdrawalExit(ThreatAssessment assessment, long tick) {
        if (withdrawalReliefSinceTick < 0L) {
            withdrawalReliefSinceTick = tick;
            return unchanged(tick, "withdrawal_relief_observed:" + assessment.reason());
        }
        long stableTicks = tick - withdrawalReliefSinceTick;
        if (stableTicks < WITHDRAWAL_RELIEF_CONFIRMATION_TICKS) {
            return unchanged(tick, "withdrawal_relief_pending:" + assessment.reason());
        }
        withdrawalReliefSinceTick = -1L;
        return transition(
                SettlementState.FULL_DEFENCE,
                tick,
                "withdrawal_ended:" + assessment.reason(),
                false
        );
    }

    private TransitionRecord transition(SettlementState target,
                                        long tick,
                                        String reason,
                                        boolean forced) {
        Objects.requireNonNull(target, "target");
        Objects.requireNonNull(reason, "reason");
        // Staying in the same state changes only the reason; enteredAtTick, the streaks and the
        // history stay as they were.
        if (target == state) {
            transitionReason = reason;
            return unchanged(tick, reason);
        }
        if (!forced && !ALLOWED.get(state).contains(target)) {
            throw new IllegalStateException(
                    "Illegal settlement transition " + state + " -> " + target
            );
        }
        TransitionRecord record = new TransitionRecord(state, target, tick, reason);
        state = target;
        enteredAtTick = tick;
        // Clearing both streaks makes any withdrawal confirmation start again from scratch in the
        // new state.
        withdrawalPressureSinceTick = -1L;
        withdrawalReliefSinceTick = -1L;
        transitionReason = reason;
        remember(record);
        return record;
    }

    /**
     * Unchanged records are returned to the caller but never enter history, and they leave
     * transitionReason alone.
     */
    private TransitionRecord unchanged(long tick, String reason) {
        return new TransitionRecord(state, state, tick, reason);
    }

    private void remember(TransitionRecord record) {
        history.addLast(record);
        // Drops the oldest records so the deque keeps only the newest maximumTransitionHistory
        // entries.
        while (history.size() > tuning.maximumTransitionHistory()) {
            history.removeFirst();
        }
    }

    public SettlementState state() { return state; }

    public long enteredAtTick() { return enteredAtTick; }

    public long lastThreatTick() { return lastThreatTick; }

    public String transitionReason() { return transitionReason; }

    /**
     * Returns an unmodifiable snapshot, so callers cannot change the internal deque.
     */
    public List<TransitionRecord> history() { return List.copyOf(history); }

    private static Map<SettlementState, EnumSet<SettlementState>> allowedTransitions() {
        Map<SettlementState, EnumSet<SettlementState>> transitions =
                new EnumMap<>(SettlementState.class);
        transitions.put(SettlementState.NORMAL, EnumSet.of(
                SettlementState.LOCAL_ALERT,
                SettlementState.FULL_DEFENCE
        ));
        transitions.put(SettlementState.LOCAL_ALERT, EnumSet.of(
                SettlementState.NORMAL,
                SettlementState.LOCAL_SKIRMISH,
                SettlementState.FULL_DEFENCE,
                SettlementState.RECOVERY
        ));
        transitions.put(SettlementState.LOCAL_SKIRMISH, EnumSet.of(
                SettlementState.LOCAL_ALERT,
                SettlementState.FULL_DEFENCE,
                SettlementState.WITHDRAWAL,
                SettlementState.RECOVERY
        ));
        transitions.put(SettlementState.FULL_DEFENCE, EnumSet.of(
                SettlementState.WITHDRAWAL,
                SettlementState.RECOVERY
        ));
        transitions.put(SettlementState.WITHDRAWAL, EnumSet.of(
                SettlementState.FULL_DEFENCE,
                SettlementState.RECOVERY
        ));
        transitions.put(SettlementState.RECOVERY, EnumSet.of(
                SettlementState.NORMAL,
                SettlementState.LOCAL_ALERT,
                SettlementState.FULL_DEFENCE
        ));
        // Map.copyOf makes the outer map unmodifiable.
        return Map.copyOf(transitions);
    }
}
