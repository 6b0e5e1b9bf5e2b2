// Stand-in for Minecraft 1.21.4's EntityRenderState (net.minecraft.client.render.entity.state.EntityRenderState), written for this mod's calls.
package net.minecraft;

public class class_10017 {
    public double x, y, z;
    public float field_53328; // age
    public boolean field_53333, field_53334; // invisible, sneaking
}
