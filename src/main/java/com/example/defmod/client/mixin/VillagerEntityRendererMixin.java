/*
 * Copies each class_1646's defense animation data into its class_10080 render state. The copy is
 * injected at the tail of class_963's method_62567, so the vanilla fields are already filled. Data
 * is looked up in ClientDefenseStateStore by method_5628() and written through
 * DefensiveRenderStateAccess.
 */
package com.example.defmod.client.mixin;

import com.example.defmod.animation.DefenseAnimation;
import com.example.defmod.client.ClientDefenseStateStore;
import com.example.defmod.client.DefensiveRenderStateAccess;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10080;
import net.minecraft.class_1646;
import net.minecraft.class_963;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_963.class)
public abstract class VillagerEntityRendererMixin {
    @Inject(
        method = "method_62567(Lnet/minecraft/class_1646;Lnet/minecraft/class_10080;F)V",
        at = @At("TAIL")
    )
    private void defensivemod$updateDefenseState(
        class_1646 villager,
        class_10080 state,
        float tickProgress,
        CallbackInfo callbackInfo
    ) {
        ClientDefenseStateStore.AnimationState animationState = ClientDefenseStateStore.get(villager.method_5628());
        // This cast succeeds only if the state class implements DefensiveRenderStateAccess.
        DefensiveRenderStateAccess access = (DefensiveRenderStateAccess) state;
        access.defensivemod$setEntityId(villager.method_5628());
        access.defensivemod$setAnimation(animationState.animation());
        access.defensivemod$setAnimationStartTick(animationState.startTick());
        // Only runs when a non-IDLE animation is active and method_7960() on method_6047() is
        // false. It then calls method_65605 on field_55308; otherwise the state keeps what vanilla
        // set.
        if (animationState.animation() != DefenseAnimation.IDLE && !villager.method_6047().method_7960()) {
            state.field_55308.method_65605();
        }
    }
}
