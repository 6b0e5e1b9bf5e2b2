/*
 * Adds the DefensiveRenderStateAccess fields to class_10080, so each instance can carry an entity
 * id, a defense animation and the tick it started. The methods only set and read those fields.
 */
package com.example.defmod.client.mixin;

import com.example.defmod.animation.DefenseAnimation;
import com.example.defmod.client.DefensiveRenderStateAccess;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10080;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Environment(EnvType.CLIENT)
@Mixin(class_10080.class)
public abstract class VillagerRenderStateMixin implements DefensiveRenderStateAccess {
    @Unique private int defensivemod$entityId;
    /**
     * Starts as IDLE, so a state whose animation was never set reads as idle rather than null.
     */
    @Unique private DefenseAnimation defensivemod$animation = DefenseAnimation.IDLE;
    /**
     * Defaults to 0, like the entity id, until set.
     */
    @Unique private long defensivemod$animationStartTick;

    @Override
    public void defensivemod$setEntityId(int entityId) {
        defensivemod$entityId = entityId;
    }

    @Override
    public int defensivemod$getEntityId() {
        return defensivemod$entityId;
    }

    @Override
    public void defensivemod$setAnimation(DefenseAnimation animation) {
        defensivemod$animation = animation;
    }

    @Override
    public DefenseAnimation defensivemod$getAnimation() {
        return defensivemod$animation;
    }

    @Override
    public void defensivemod$setAnimationStartTick(long startTick) {
        defensivemod$animationStartTick = startTick;
    }

    @Override
    public long defensivemod$getAnimationStartTick() {
        return defensivemod$animationStartTick;
    }
}
