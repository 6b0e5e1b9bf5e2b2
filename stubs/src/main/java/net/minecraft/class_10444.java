// Stand-in for Minecraft 1.21.4's ItemRenderState (net.minecraft.client.render.item.ItemRenderState), written for this mod's calls.
package net.minecraft;

public class class_10444 {
    public class_1799 stack = class_1799.field_8037;
    public class_811 mode = class_811.field_4315;
    public boolean leftHand;

    /** Fills the state for an item held by an entity (ItemModelManager.updateForLivingEntity in the game). */
    public void update(class_1799 stack, class_811 mode, boolean leftHand) {
        this.stack = stack; this.mode = mode; this.leftHand = leftHand;
    }

    public void method_65605() { update(class_1799.field_8037, class_811.field_4315, false); }

    public boolean isEmpty() { return stack.method_7960(); }
}
