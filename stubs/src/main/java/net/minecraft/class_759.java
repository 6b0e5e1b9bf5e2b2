// Stand-in for Minecraft 1.21.4's HeldItemRenderer (net.minecraft.client.render.item.HeldItemRenderer), written for this mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_759 {
    /** Stand-in: one line per item drawn, e.g. "minecraft:iron_sword thirdperson_righthand left=false at=0.31,1.02,0.12". */
    public final List<String> calls = new ArrayList<>();

    public void method_3233(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded,
                            class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (stack.method_7960()) { return; }
        calls.add(itemId(stack) + " " + mode + " left=" + leftHanded + " at=" + matrices.origin());
    }

    /** Stand-in: draws a prepared ItemRenderState (ItemRenderState.render in the game). */
    public void renderState(class_10444 state, class_4587 matrices, int light) {
        if (!state.isEmpty()) {
            calls.add(itemId(state.stack) + " " + state.mode + " left=" + state.leftHand + " at=" + matrices.origin());
        }
    }

    static String itemId(class_1799 stack) {
        return String.valueOf(class_7923.field_41178.method_10221(stack.method_7909()));
    }
}
