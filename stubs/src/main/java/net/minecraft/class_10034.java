// Stand-in for Minecraft 1.21.4's ItemHolderEntityRenderState (net.minecraft.client.render.entity.state.ItemHolderEntityRenderState), written for this mod's calls.
package net.minecraft;

public class class_10034 extends class_10042 {
    public final class_10444 field_55308 = new class_10444();
}
