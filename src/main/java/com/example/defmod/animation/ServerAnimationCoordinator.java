/*
 * Tells tracking clients which defense animation a villager is playing, sending a packet only when
 * the animation changes. A server-wide map keyed by villager UUID remembers the last animation;
 * remove must be called to forget a villager.
 */
package com.example.defmod.animation;

import com.example.defmod.network.DefenseAnimationPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_3222;

public final class ServerAnimationCoordinator {
    /**
     * Static and shared by all worlds; entries stay until remove is called.
     */
    private static final Map<UUID, DefenseAnimation> CURRENT_ANIMATIONS = new HashMap<>();

    private ServerAnimationCoordinator() {
    }

    public static void update(class_1646 villager, DefenseAnimation animation, long tick, class_1297 target) {
        if (target != null) {
            // The look is applied on every call, even when the animation is unchanged and nothing
            // is sent.
            villager.method_5988().method_6226(target, 30.0F, 30.0F);
        }
        // The new value is stored before the comparison. A first call with IDLE therefore sends
        // nothing, because a missing entry counts as IDLE.
        DefenseAnimation previous = CURRENT_ANIMATIONS.put(villager.method_5667(), animation);
        if ((previous == null ? DefenseAnimation.IDLE : previous) == animation) {
            return;
        }
        DefenseAnimationPayload payload = new DefenseAnimationPayload(villager.method_5628(), animation, tick);
        // Only players tracking this villager whose client accepts the payload channel receive it.
        for (class_3222 player : PlayerLookup.tracking(villager)) {
            if (ServerPlayNetworking.canSend(player, DefenseAnimationPayload.ID)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    public static void remove(class_1646 villager) {
        CURRENT_ANIMATIONS.remove(villager.method_5667());
    }
}
