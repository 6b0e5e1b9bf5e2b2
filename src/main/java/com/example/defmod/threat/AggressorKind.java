/*
 * Kinds of aggressor; among them, only HOSTILE_PLAYER forces full defence in ThreatEvaluator.
 */
package com.example.defmod.threat;

public enum AggressorKind {
    HOSTILE_PLAYER,
    RAID_PARTICIPANT,
    HOSTILE_MOB
}
