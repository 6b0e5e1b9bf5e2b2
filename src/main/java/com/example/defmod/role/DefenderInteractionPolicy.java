package com.example.defmod.role;

public final class DefenderInteractionPolicy {
    private DefenderInteractionPolicy() {}

    public static boolean blocksTrading(DefenseRole assignedRole) {
        // Civilians and repair defenders may still trade; every other assigned role may not.
        return assignedRole != null
                && assignedRole != DefenseRole.CIVILIAN
                && assignedRole != DefenseRole.REPAIR;
    }
}
