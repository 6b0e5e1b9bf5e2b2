/*
 * Kinds of movement a MovementIntent can ask the navigation adapter for.
 */
package com.example.defmod.api;

public enum MovementIntentType {
    ENGAGE_RANGE,
    RANGED_REPOSITION,
    RANGED_RETREAT,
    DEFEND_POST,
    PATROL,
    SEEK_GOLEM,
    WITHDRAW,
    ENTER_SHELTER,
    ESCORT_CHILD,
    REACH_GUARDIAN,
    REACH_REPAIR_TARGET
}
