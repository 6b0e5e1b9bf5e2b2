// Stand-in for Minecraft 1.21.4's VillagerEntityRenderer (net.minecraft.client.render.entity.VillagerEntityRenderer), written for this mod's calls.
package net.minecraft;

import org.joml.Quaternionf;

/**
 * Adds only the held-item feature, unlike Minecraft's VillagerEntityRenderer, which also adds head
 * and clothing layers. Head rolling is always false here, whereas the game sets it while the
 * villager's head-roll timer is running.
 */
public class class_963 extends class_922<class_1646, class_10080, class_620> {
    public static final class_5601 VILLAGER_LAYER = new class_5601(class_2960.method_60654("villager"), "main");

    public class_963(class_5617.class_5618 context) {
        super(context, new class_620(context.method_32167(VILLAGER_LAYER)));
        method_4046(new HeldItemFeature(this, context.method_43338()));
    }

    @Override
    public class_10080 method_55269() { return new class_10080(); }

    @Override
    public void updateRenderState(class_1646 villager, class_10080 state, float tickDelta) {
        method_62567(villager, state, tickDelta);
    }

    public void method_62567(class_1646 villager, class_10080 state, float tickDelta) {
        super.updateRenderState(villager, state, tickDelta);
        state.field_55308.update(villager.method_6047(), class_811.field_4318, false);
        state.headRolling = false;
        state.field_53606 = villager.method_7231();
    }

    @Override
    protected void method_4042(class_10080 state, class_4587 matrices) {
        float scale = 0.9375F * state.field_53454;
        matrices.method_22905(scale, scale, scale);
    }

    /** The crossed-arms held item (VillagerHeldItemFeatureRenderer in the game). */
    static final class HeldItemFeature extends class_3887<class_10080, class_620> {
        private final class_759 heldItemRenderer;

        HeldItemFeature(class_963 renderer, class_759 heldItemRenderer) {
            super(renderer);
            this.heldItemRenderer = heldItemRenderer;
        }

        @Override
        public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, class_10080 state, float limbAngle, float limbDistance) {
            if (state.field_53333 || state.field_55308.isEmpty()) { return; }
            matrices.method_22903();
            matrices.method_22907(new Quaternionf().rotationX(0.75F));
            matrices.method_22905(1.07F, 1.07F, 1.07F);
            matrices.method_46416(0.0F, 0.13F, -0.34F);
            matrices.method_22907(new Quaternionf().rotationX((float) Math.PI));
            heldItemRenderer.renderState(state.field_55308, matrices, light);
            matrices.method_22909();
        }
    }
}
