// Stand-in for Minecraft 1.21.4's ZombieVillagerRenderState (net.minecraft.client.render.entity.state.ZombieVillagerRenderState), written for this mod's calls.
package net.minecraft;

public class class_10087 extends class_10042 {
    public class_3850 field_53636;
}
