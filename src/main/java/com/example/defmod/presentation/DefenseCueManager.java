/*
 * Cues a settlement state change to players. Nearby players see a translated action-bar message
 * for the new state, and a sound plays at the anchor only when urgency rises.
 */
package com.example.defmod.presentation;

import com.example.defmod.config.DefensiveConfig;
import com.example.defmod.server.DefenseSettlement;
import com.example.defmod.settlement.SettlementState;

import java.util.Locale;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class DefenseCueManager {
    private DefenseCueManager() {
    }

    public static void onTransition(
            class_3218 world,
            DefenseSettlement settlement,
            SettlementState before,
            SettlementState after,
            long tick) {
        // Nothing is shown when the state did not change.
        if (before == after) {
            return;
        }
        class_2338 anchor = settlement.anchor();
        double radius = DefensiveConfig.current().settlementRadius;
        // The key comes from the lowercased state name; NORMAL gives
        // message.defensivemod.state.normal.
        class_2561 message = class_2561.method_43471(
                "message.defensivemod.state." + after.name().toLowerCase(Locale.ROOT));
        for (class_3222 player : world.method_18456()) {
            // Compares squared distance with the squared radius. With a radius of 48, a player
            // counts as near up to 2304 squared blocks from the anchor.
            if (player.method_24515().method_10262(anchor) <= radius * radius) {
                // The true flag shows the message in the action bar rather than chat.
                player.method_7353(message, true);
            }
        }
        // The sound plays only when urgency goes up, never when the settlement calms down.
        if (DefenseSettlement.stateUrgency(after) > DefenseSettlement.stateUrgency(before)) {
            world.method_8396(null, anchor, class_3417.field_15015, class_3419.field_15245, 2.0F, 1.0F);
        }
    }
}
