/*
 * Accessor methods that VillagerRenderStateMixin adds to the villager render state, carrying the
 * entity id, defense animation and start tick.
 */
package com.example.defmod.client;

import com.example.defmod.animation.DefenseAnimation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface DefensiveRenderStateAccess {
    void defensivemod$setEntityId(int entityId);

    int defensivemod$getEntityId();

    void defensivemod$setAnimation(DefenseAnimation animation);

    DefenseAnimation defensivemod$getAnimation();

    void defensivemod$setAnimationStartTick(long startTick);

    long defensivemod$getAnimationStartTick();
}
