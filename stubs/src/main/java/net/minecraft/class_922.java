// Stand-in for Minecraft 1.21.4's LivingEntityRenderer (net.minecraft.client.render.entity.LivingEntityRenderer), written for this mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the model's angles and then draws only the feature layers, unlike Minecraft's
 * LivingEntityRenderer, which also draws the model itself. It also fixes head yaw, head pitch and
 * limb swing at zero instead of taking them from the entity.
 */
public abstract class class_922<T extends class_1309, S extends class_10042, M extends class_583<? super S>>
        extends class_897<T, S> implements class_3883<S, M> {
    protected M field_4737;
    protected final List<class_3887<S, M>> field_4738 = new ArrayList<>();

    protected class_922(class_5617.class_5618 context, M model) {
        super(context);
        field_4737 = model;
    }

    public final boolean method_4046(class_3887<S, M> feature) { return field_4738.add(feature); }

    @Override
    public M method_4038() { return field_4737; }

    @Override
    public void updateRenderState(T entity, S state, float tickDelta) {
        super.updateRenderState(entity, state, tickDelta);
        state.field_53446 = entity.method_36454();
        state.field_53447 = 0.0F;
        state.field_53448 = 0.0F;
        state.field_53457 = entity.method_6109();
        state.field_53454 = state.field_53457 ? 0.5F : 1.0F;
        state.field_53453 = 1.0F;
        state.field_53450 = state.field_53451 = 0.0F;
    }

    protected void method_4042(S state, class_4587 matrices) {
    }

    @Override
    public void method_3936(S state, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        matrices.method_22905(state.field_53453, state.field_53453, state.field_53453);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F - state.field_53446));
        method_4042(state, matrices);
        matrices.method_22905(-1.0F, -1.0F, 1.0F);
        matrices.method_46416(0.0F, -1.501F, 0.0F);
        field_4737.method_2819(state);
        for (class_3887<S, M> feature : field_4738) {
            feature.method_4199(matrices, vertexConsumers, light, state, state.field_53447, state.field_53448);
        }
        matrices.method_22909();
    }
}
