/*
 * Refuses an equipment swap only on the server side, and only when the slot holds a loaned item
 * and the replacement carries a different loan id or none.
 */
package com.example.defmod.equipment;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public final class LoanedEquipmentGuard {
    private LoanedEquipmentGuard() {}

    public static boolean rejectReplacement(boolean serverSide, Optional<UUID> currentLoan,
                                            Optional<UUID> replacementLoan) {
        Objects.requireNonNull(currentLoan, "currentLoan");
        Objects.requireNonNull(replacementLoan, "replacementLoan");
        return serverSide && currentLoan.isPresent() && !currentLoan.equals(replacementLoan);
    }
}
