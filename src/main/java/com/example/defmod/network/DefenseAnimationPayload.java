/*
 * Server-to-client payload naming an entity, the defense animation it plays and the tick it
 * started. write and read use the same field order: entity id, animation ordinal, start tick.
 */
package com.example.defmod.network;

import com.example.defmod.DefensiveMod;
import com.example.defmod.animation.DefenseAnimation;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DefenseAnimationPayload(int entityId, DefenseAnimation animation, long startTick) implements class_8710 {
    public static final class_8710.class_9154<DefenseAnimationPayload> ID =
            new class_8710.class_9154<>(DefensiveMod.id("defense_animation"));
    /**
     * The stream codec is built from the private write and read methods below.
     */
    public static final class_9139<class_9129, DefenseAnimationPayload> CODEC =
            class_8710.method_56484(DefenseAnimationPayload::write, DefenseAnimationPayload::read);

    private void write(class_9129 buffer) {
        buffer.method_10804(entityId);
        buffer.method_10804(animation.ordinal());
        buffer.method_10791(startTick);
    }

    private static DefenseAnimationPayload read(class_9129 buffer) {
        int entityId = buffer.method_10816();
        // An ordinal outside the client's enum throws here, so both sides need the same
        // DefenseAnimation constants.
        DefenseAnimation animation = DefenseAnimation.values()[buffer.method_10816()];
        long startTick = buffer.method_10792();
        return new DefenseAnimationPayload(entityId, animation, startTick);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
