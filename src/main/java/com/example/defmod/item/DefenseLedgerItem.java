/*
 * Ledger item: when used by a server player, it asks ServerDefenseCoordinator to send that player
 * the ledger summary.
 */
package com.example.defmod.item;

import com.example.defmod.server.ServerDefenseCoordinator;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

public class DefenseLedgerItem extends class_1792 {
    public DefenseLedgerItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // Only a server player triggers the summary, and the same result is returned on both
        // sides.
        if (user instanceof class_3222 player) {
            ServerDefenseCoordinator.sendLedgerSummary(player);
        }
        return class_1269.field_5812;
    }
}
