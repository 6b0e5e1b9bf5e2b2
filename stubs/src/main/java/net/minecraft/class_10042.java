// Stand-in for Minecraft 1.21.4's LivingEntityRenderState (net.minecraft.client.render.entity.state.LivingEntityRenderState), written for this mod's calls.
package net.minecraft;

public class class_10042 extends class_10017 {
    public float field_53446, field_53447, field_53448; // bodyYaw, yawDegrees (head relative to body), pitch
    public float field_53450, field_53451; // limbFrequency, limbAmplitudeMultiplier
    public float field_53453 = 1.0F, field_53454 = 1.0F; // baseScale, ageScale
    public boolean field_53457; // baby
}
