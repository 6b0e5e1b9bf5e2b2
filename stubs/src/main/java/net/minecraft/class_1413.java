// Stand-in for Minecraft 1.21.4's MobVisibilityCache (net.minecraft.entity.mob.MobVisibilityCache), written for this mod's calls.
package net.minecraft;

public class class_1413 {
    private final class_1308 owner;

    public class_1413(class_1308 owner) { this.owner = owner; }

    /** True when no block stands between the two entities' eyes. */
    public boolean method_6369(class_1297 entity) {
        return owner.method_37908().isLineClear(owner.method_33571(), entity.method_33571());
    }
}
