// Stand-in for Minecraft 1.21.4's IronGolemEntity (net.minecraft.entity.passive.IronGolemEntity), written for this mod's calls.
package net.minecraft;

import java.util.UUID;

public class class_1439 extends class_1308 implements class_5354 {
    private int angerTime;
    private UUID angryAt;

    public class_1439(class_1299<? extends class_1439> type, class_1937 world) { super(type, world); }

    public static class_5132.class_5133 method_26994() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 100.0)
                .method_26868(class_5134.field_23719, 0.25)
                .method_26868(class_5134.field_23718, 1.0)
                .method_26868(class_5134.field_23721, 15.0);
    }

    @Override
    protected boolean fightsTarget() { return true; }

    /** Golems go after zombies and raiders close by. */
    @Override
    protected class_1309 findPrey() {
        // Only zombies and raiders within 10 blocks are prey here; Minecraft's golems attack most
        // hostile mobs.
        return target != null ? null : nearest(10.0, class_1642.class, class_3763.class);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (angerTime > 0 && --angerTime == 0) { angryAt = null; }
    }

    @Override
    public UUID method_29508() { return angryAt; }

    @Override
    public void method_29513(UUID angryAt) { this.angryAt = angryAt; }

    @Override
    public void method_29509() { angerTime = 400 + method_37908().random.nextInt(380); }
}
