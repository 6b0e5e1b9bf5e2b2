/*
 * Hooks the start of class_3218.method_19282 to pass the world, position, old state and new state
 * to ServerDefenseCoordinator.onBlockChanged. The call never cancels the method.
 */
package com.example.defmod.mixin;

import com.example.defmod.server.ServerDefenseCoordinator;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3218.class)
public abstract class ServerWorldBlockChangeMixin {
    @Inject(method = "method_19282(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;Lnet/minecraft/class_2680;)V",
            at = @At("HEAD"))
    private void defensivemod$recordBlockChange(class_2338 pos, class_2680 oldState, class_2680 newState,
                                                CallbackInfo callback) {
        // The cast goes through Object because the mixin class is not a subtype of class_3218 at
        // compile time.
        ServerDefenseCoordinator.onBlockChanged((class_3218) (Object) this, pos, oldState, newState);
    }
}
