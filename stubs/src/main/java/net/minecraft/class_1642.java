// Stand-in for Minecraft 1.21.4's ZombieEntity (net.minecraft.entity.mob.ZombieEntity), written for this mod's calls.
package net.minecraft;

public class class_1642 extends class_1308 {
    public class_1642(class_1299<? extends class_1642> type, class_1937 world) { super(type, world); }

    public static class_5132.class_5133 method_26940() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23717, 35.0)
                .method_26868(class_5134.field_23719, 0.23)
                .method_26868(class_5134.field_23721, 3.0)
                .method_26868(class_5134.field_23724, 2.0);
    }

    @Override
    protected boolean fightsTarget() { return true; }

    /** Zombies hunt villagers, then players, within their follow range. */
    @Override
    protected class_1309 findPrey() {
        return target != null ? null : nearest(method_45325(class_5134.field_23717), class_1646.class, class_1657.class);
    }
}
