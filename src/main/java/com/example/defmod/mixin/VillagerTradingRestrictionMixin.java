/*
 * Injects into class_1646.method_5992 just before its call to method_19191 with the interacting
 * player. When ServerDefenseCoordinator.blocksTrading reports true for this villager, it shows the
 * player a translatable message. It then returns field_52422 early, so that call and everything
 * after it in the method never run.
 */
package com.example.defmod.mixin;

import com.example.defmod.server.ServerDefenseCoordinator;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Prevents bartering with a villager who has become part of an active defense,
 * while leaving ordinary peaceful trading untouched.
 */
@Mixin(class_1646.class)
public abstract class VillagerTradingRestrictionMixin {
    @Inject(method = "method_5992",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_1646;method_19191(Lnet/minecraft/class_1657;)V"),
            cancellable = true)
    private void defensivemod$refuseTradeWhileDefending(class_1657 player, class_1268 hand,
                                                        CallbackInfoReturnable<class_1269> callback) {
        class_1646 villager = (class_1646) (Object) this;
        // In every other case the interaction proceeds unchanged.
        if (!ServerDefenseCoordinator.blocksTrading(villager)) return;

        player.method_7353(class_2561.method_43471("message.defensivemod.villager_defending"), true);
        // On a cancellable injection, setting the return value also cancels the rest of the
        // original method.
        callback.setReturnValue(class_1269.field_52422);
    }
}
