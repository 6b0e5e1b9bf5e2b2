package com.example.defmod.role;

public enum DefenseRole {
    CIVILIAN(0.0),
    PROTECTOR(2.0),
    MELEE(1.75),
    RANGED(1.5),
    SUPPORT(0.75),
    RESERVE(1.0),
    REPAIR(0.0);

    private final double capacityWeight;

    DefenseRole(double capacityWeight) {
        this.capacityWeight = capacityWeight;
    }

    /** Roles that fight at the front and wear armour. */
    public boolean frontLineRole() {
        return this == PROTECTOR || this == MELEE || this == RANGED || this == RESERVE;
    }

    /** Front-line roles and SUPPORT: the roles counted as defence. */
    public boolean combatRole() {
        return frontLineRole() || this == SUPPORT;
    }

    public double capacityWeight() {
        return capacityWeight;
    }
}
