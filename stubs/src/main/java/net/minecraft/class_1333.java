// Stand-in for Minecraft 1.21.4's LookControl (net.minecraft.entity.ai.control.LookControl), written for this mod's calls.
package net.minecraft;

public class class_1333 {
    private final class_1308 mob;

    public class_1333(class_1308 mob) { this.mob = mob; }

    /** Turns the mob to face the entity at once. */
    public void method_6226(class_1297 entity, float maxYawChange, float maxPitchChange) { mob.faceTowards(entity.method_19538()); }
}
