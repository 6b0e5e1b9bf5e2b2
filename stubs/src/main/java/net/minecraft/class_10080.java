// Stand-in for Minecraft 1.21.4's VillagerEntityRenderState (net.minecraft.client.render.entity.state.VillagerEntityRenderState), written for this mod's calls.
package net.minecraft;

public class class_10080 extends class_10034 {
    public boolean headRolling;
    public class_3850 field_53606;
}
