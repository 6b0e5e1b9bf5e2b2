/*
 * Injects at the start of method_5673 on class_1308. When the instance is a class_1646, it cancels
 * the call if LoanedEquipmentGuard refuses to replace the item in that slot with the incoming one.
 * The guard compares the two items' ArmoryRackBlockEntity loan ids.
 */
package com.example.defmod.mixin;

import com.example.defmod.block.entity.ArmoryRackBlockEntity;
import com.example.defmod.equipment.LoanedEquipmentGuard;

import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1646;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
public abstract class VillagerEquipmentProtectionMixin {
    @Inject(method = "method_5673",
            at = @At("HEAD"), cancellable = true)
    private void defensivemod$preserveBorrowedEquipment(class_1304 slot, class_1799 replacement,
                                                        CallbackInfo callback) {
        // Instances of any other subclass run the original method untouched.
        if (!((Object) this instanceof class_1646 villager)) return;
        class_1799 current = villager.method_6118(slot);
        // The negated method_8608 result is passed as serverSide, so the guard acts only when that
        // call returns false.
        if (LoanedEquipmentGuard.rejectReplacement(!villager.method_37908().method_8608(),
                ArmoryRackBlockEntity.loanId(current), ArmoryRackBlockEntity.loanId(replacement))) {
            // Cancelling at HEAD skips the whole original method, which leaves the current item in
            // place.
            callback.cancel();
        }
    }
}
