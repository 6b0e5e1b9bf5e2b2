// Stand-in for Minecraft 1.21.4's DamageSource (net.minecraft.entity.damage.DamageSource), written for this mod's calls.
package net.minecraft;

public class class_1282 {
    private final String name;
    private final class_1297 source;
    private final class_1297 attacker;
    private final boolean blockable;
    private final boolean bypassesArmor;

    public class_1282(String name, class_1297 source, class_1297 attacker, boolean blockable, boolean bypassesArmor) {
        this.name = name;
        this.source = source;
        this.attacker = attacker;
        this.blockable = blockable;
        this.bypassesArmor = bypassesArmor;
    }

    public class_1297 method_5526() { return source; }
    public class_1297 method_5529() { return attacker; }

    /** Where the damage comes from (the direct source's position), or null. */
    public class_243 position() {
        return source != null ? source.method_19538() : attacker != null ? attacker.method_19538() : null;
    }

    public boolean blockable() { return blockable; }
    public boolean bypassesArmor() { return bypassesArmor; }

    @Override
    public String toString() { return "DamageSource(" + name + ")"; }
}
