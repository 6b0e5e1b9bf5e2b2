/*
 * Reports whether defensive assignments apply: true for LOCAL_ALERT, LOCAL_SKIRMISH, FULL_DEFENCE
 * and WITHDRAWAL, and false for every other state, null included.
 */
package com.example.defmod.role;

import com.example.defmod.settlement.SettlementState;

public final class DefensiveDutyPolicy {
    private DefensiveDutyPolicy() {}

    public static boolean assignmentsActive(SettlementState state) {
        return state == SettlementState.LOCAL_ALERT || state == SettlementState.LOCAL_SKIRMISH
                || state == SettlementState.FULL_DEFENCE || state == SettlementState.WITHDRAWAL;
    }
}
