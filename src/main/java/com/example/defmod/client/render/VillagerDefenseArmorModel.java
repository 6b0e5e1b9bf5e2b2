/*
 * Builds and poses the armor model that VillagerArmorFeatureRenderer draws. texturedModelData
 * declares head, hat, body, arm and leg parts on a 64 by 32 texture at the given dilation; the
 * arms hold no cubes. method_17087 lets the parent pose the parts from the state, then
 * fitToVillagerSilhouette overwrites three values on each part with fixed numbers.
 */
package com.example.defmod.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10087;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_572;
import net.minecraft.class_630;

@Environment(EnvType.CLIENT)
public final class VillagerDefenseArmorModel extends class_572<class_10087> {
    public VillagerDefenseArmorModel(class_630 root) {
        super(root);
    }

    @Override
    public void method_17087(class_10087 state) {
        super.method_17087(state);
        // Must run after super, or anything the parent writes to these fields would replace them.
        fitToVillagerSilhouette();
    }

    public static class_5607 texturedModelData(float dilation) {
        class_5609 modelData = new class_5609();
        class_5610 root = modelData.method_32111();
        // The head cube is 8×8×8 from corner (-4,-8,-4), with UV origin 0,0; the dilation passed
        // in pads every face equally.
        class_5610 head = root.method_32117("head", class_5606.method_32108()
                        .method_32101(0, 0)
                        .method_32098(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new class_5605(dilation)),
                class_5603.field_27701);
        // Empty hat part; the biped model expects it under the head.
        head.method_32117("hat", class_5606.method_32108(), class_5603.field_27701);
        root.method_32117("body", class_5606.method_32108()
                        .method_32101(16, 16)
                        .method_32098(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new class_5605(dilation)),
                class_5603.field_27701);
        // Both arms are empty parts with pivots at x=-5 and x=5, y=2, so turning them visible
        // would draw nothing.
        root.method_32117("right_arm", class_5606.method_32108(), class_5603.method_32090(-5.0F, 2.0F, 0.0F));
        root.method_32117("left_arm", class_5606.method_32108(), class_5603.method_32090(5.0F, 2.0F, 0.0F));
        // Leg cubes are 4×4×4 and start 8 units from the pivot at y=12 along Y, so they cover only
        // the far end of each leg.
        root.method_32117("right_leg", class_5606.method_32108()
                        .method_32101(0, 16)
                        .method_32098(-2.0F, 8.0F, -2.0F, 4.0F, 4.0F, 4.0F, new class_5605(dilation)),
                class_5603.method_32090(-1.9F, 12.0F, 0.0F));
        // Same cube as the right leg, but method_32096 is applied before it and the pivot is
        // mirrored to x=1.9.
        root.method_32117("left_leg", class_5606.method_32108().method_32101(0, 16).method_32096()
                        .method_32098(-2.0F, 8.0F, -2.0F, 4.0F, 4.0F, 4.0F, new class_5605(dilation)),
                class_5603.method_32090(1.9F, 12.0F, 0.0F));
        return class_5607.method_32110(modelData, 64, 32);
    }

    private void fitToVillagerSilhouette() {
        // The head gets 1.06, 1.25 and 1.06, so its middle value is the largest; field_3394 is
        // then updated from field_3398 through method_17138, so the two match.
        field_3398.field_37938 = 1.06F;
        field_3398.field_37939 = 1.25F;
        field_3398.field_37940 = 1.06F;
        field_3394.method_17138(field_3398);
        // field_3391 gets 1.68 as its third value, the largest set anywhere here; field_3392 and
        // field_3397 below both get 1.02, 1.0 and 1.02.
        field_3391.field_37938 = 1.08F;
        field_3391.field_37939 = 1.0F;
        field_3391.field_37940 = 1.68F;
        field_3392.field_37938 = 1.02F;
        field_3392.field_37939 = 1.0F;
        field_3392.field_37940 = 1.02F;
        field_3397.field_37938 = 1.02F;
        field_3397.field_37939 = 1.0F;
        field_3397.field_37940 = 1.02F;
    }
}
