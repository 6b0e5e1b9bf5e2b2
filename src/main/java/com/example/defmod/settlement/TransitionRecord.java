package com.example.defmod.settlement;

import java.util.Objects;

/** One evaluated step of the state machine; {@code from == to} when the state held. */
public record TransitionRecord(SettlementState from, SettlementState to, long tick, String reason) {
    public TransitionRecord {
        Objects.requireNonNull(from, "from");
        Objects.requireNonNull(to, "to");
        Objects.requireNonNull(reason, "reason");
    }
}
