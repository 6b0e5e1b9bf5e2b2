/*
 * Client-side table of the defense animation each entity id is playing and the tick it started,
 * filled from DefenseAnimationPayload and read back when rendering.
 */
package com.example.defmod.client;

import com.example.defmod.animation.DefenseAnimation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ClientDefenseStateStore {
    private static final AnimationState IDLE = new AnimationState(DefenseAnimation.IDLE, 0L);
    private static final Map<Integer, AnimationState> STATES = new ConcurrentHashMap<>();

    private ClientDefenseStateStore() {
    }

    public static AnimationState get(int entityId) {
        // An unknown id gets the shared IDLE state with start tick 0.
        return STATES.getOrDefault(entityId, IDLE);
    }

    public static void put(int entityId, DefenseAnimation animation, long startTick) {
        // IDLE removes the entry, so the map holds only non-idle entities while get still answers
        // IDLE for them.
        if (animation == DefenseAnimation.IDLE) {
            STATES.remove(entityId);
        } else {
            STATES.put(entityId, new AnimationState(animation, startTick));
        }
    }

    public record AnimationState(DefenseAnimation animation, long startTick) {
    }
}
