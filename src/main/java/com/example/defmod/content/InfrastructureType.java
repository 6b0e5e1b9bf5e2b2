/*
 * Kinds of settlement infrastructure a block can register with ServerDefenseCoordinator.
 */
package com.example.defmod.content;

public enum InfrastructureType {
    GUARD_POST,
    SHELTER,
    ARMORY
}
