/*
 * The six states a settlement moves through; ThreatEvaluator recommends four of them.
 */
package com.example.defmod.settlement;

public enum SettlementState {
    NORMAL,
    LOCAL_ALERT,
    LOCAL_SKIRMISH,
    FULL_DEFENCE,
    WITHDRAWAL,
    RECOVERY
}
