// Stand-in for Minecraft 1.21.4's VillagerData (net.minecraft.village.VillagerData), written for this mod's calls.
package net.minecraft;

public final class class_3850 {
    private final class_3852 profession;

    public class_3850(class_3852 profession, int level) {
        this.profession = profession;
    }

    public class_3852 method_16924() { return profession; }
}
