/*
 * Draws a villager's held items on its arms while a defense animation other than IDLE plays.
 * method_4199 reads the animation and entity id through DefensiveRenderStateAccess, resolves the
 * live entity from client.field_1687 and calls renderAttachedItem once for each non-empty hand.
 * renderAttachedItem applies the model's defensive arm rotation through DefensiveArmPoseAccess,
 * then a fixed hand offset, and passes the stack to heldItemRenderer.
 */
package com.example.defmod.client.render;

import com.example.defmod.animation.DefenseAnimation;
import com.example.defmod.client.DefensiveRenderStateAccess;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10080;
import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_620;
import net.minecraft.class_759;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_963;

@Environment(EnvType.CLIENT)
public final class DefensiveArmsFeatureRenderer extends class_3887<class_10080, class_620> {
    private final class_759 heldItemRenderer;

    public DefensiveArmsFeatureRenderer(class_963 renderer, class_759 heldItemRenderer) {
        super(renderer);
        this.heldItemRenderer = heldItemRenderer;
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, class_10080 state, float limbAngle, float limbDistance) {
        DefensiveRenderStateAccess access = (DefensiveRenderStateAccess) state;
        // Nothing is drawn for IDLE, or whenever field_53333 is set on the state.
        if (access.defensivemod$getAnimation() == DefenseAnimation.IDLE || state.field_53333) return;

        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;
        // The render state carries only an id, so the live entity is fetched to read its hand
        // stacks; a missing entity or one that is not a villager ends rendering.
        class_1297 entity = client.field_1687.method_8469(access.defensivemod$getEntityId());
        if (!(entity instanceof class_1646 villager)) return;

        class_1799 mainHand = villager.method_6047();
        class_1799 offHand = villager.method_6079();
        if (mainHand.method_7960() && offHand.method_7960()) return;

        // The main hand goes in as field_6183 and the off hand as field_6182. renderAttachedItem
        // treats only field_6182 as the left hand.
        if (!mainHand.method_7960()) renderAttachedItem(villager, mainHand, class_1306.field_6183, matrices, vertexConsumers, light);
        if (!offHand.method_7960()) renderAttachedItem(villager, offHand, class_1306.field_6182, matrices, vertexConsumers, light);
    }

    private void renderAttachedItem(class_1646 villager, class_1799 stack, class_1306 arm, class_4587 matrices, class_4597 vertexConsumers, int light) {
        boolean leftHand = arm == class_1306.field_6182;
        // Paired with method_22909 at the end; keep every transform between the two so each call
        // stays balanced.
        matrices.method_22903();
        ((DefensiveArmPoseAccess) method_17165()).defensivemod$rotateDefensiveArm(arm, matrices);

        // Turn from the arm's axis into hand space; the X offset is mirrored for the left hand.
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-90.0F));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
        // The right hand gets an X offset of 0.0625 and the left hand gets -0.0625; Y 0.125 and Z
        // -0.625 are the same for both.
        matrices.method_46416((leftHand ? -1.0F : 1.0F) / 16.0F, 0.125F, -0.625F);
        // leftHand selects field_4323 over field_4320 and is also passed as the left-hand flag, so
        // both values always come from the same test.
        heldItemRenderer.method_3233(villager, stack,
                leftHand ? class_811.field_4323 : class_811.field_4320, leftHand,
                matrices, vertexConsumers, light);
        matrices.method_22909();
    }
}
