// Stand-in for Minecraft 1.21.4's ProjectileUtil (net.minecraft.entity.projectile.ProjectileUtil), written for this mod's calls.
package net.minecraft;

public final class class_1675 {
    private class_1675() {
    }

    public static class_1665 method_18813(class_1309 entity, class_1799 stack, float damageModifier, class_1799 bow) {
        class_1667 arrow = new class_1667(entity.method_37908(), entity, stack.method_46651(1), bow);
        arrow.method_7438(arrow.method_7448() + damageModifier * 0.25);
        return arrow;
    }
}
