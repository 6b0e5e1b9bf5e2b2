// Stand-in for Minecraft 1.21.4's EntityRenderer (net.minecraft.client.render.entity.EntityRenderer), written for this mod's calls.
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {
    protected final class_898 field_4676;

    protected class_897(class_5617.class_5618 context) { field_4676 = context.method_32166(); }

    public abstract S method_55269();

    /** Fills the state from the entity (updateRenderState in the game). */
    public void updateRenderState(T entity, S state, float tickDelta) {
        state.x = entity.method_23317(); state.y = entity.method_23318(); state.z = entity.method_23321();
        state.field_53328 = entity.age + tickDelta;
        state.field_53333 = state.field_53334 = false;
    }

    /** Draws a filled state (render(S, MatrixStack, VertexConsumerProvider, int) in the game). */
    public void method_3936(S state, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }

    /** Stand-in: one frame for one entity: a fresh state, updateRenderState, then render. Returns the state. */
    public S render(T entity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        S state = method_55269();
        updateRenderState(entity, state, tickDelta);
        method_3936(state, matrices, vertexConsumers, light);
        return state;
    }
}
