// Stand-in for Minecraft 1.21.4's DamageSources (net.minecraft.entity.damage.DamageSources), written for this mod's calls.
package net.minecraft;

public class class_8109 {
    public class_1282 method_48812(class_1309 attacker) {
        return new class_1282("mob", attacker, attacker, true, false);
    }

    public class_1282 method_48802(class_1657 attacker) {
        return new class_1282("player", attacker, attacker, true, false);
    }

    /**
     * Builds a new source on each call, while the game returns one shared generic source.
     */
    public class_1282 method_48830() { return new class_1282("generic", null, null, false, false); }

    public class_1282 arrow(class_1665 arrow, class_1297 attacker) {
        return new class_1282("arrow", arrow, attacker, true, false);
    }

    public class_1282 magic(class_1297 source, class_1297 attacker) {
        return new class_1282("magic", source, attacker, false, true);
    }
}
