// Stand-in for Minecraft 1.21.4's PersistentProjectileEntity (net.minecraft.entity.projectile.PersistentProjectileEntity), written for this mod's calls.
package net.minecraft;

public abstract class class_1665 extends class_1676 {
    public class_1666 field_7572 = class_1666.field_7593;
    protected double damage = 2.0;
    protected class_1799 stack = class_1799.field_8037;

    protected class_1665(class_1299<? extends class_1665> type, class_1937 world) { super(type, world); }

    protected class_1665(class_1299<? extends class_1665> type, class_1309 owner, class_1937 world, class_1799 stack) {
        this(type, world);
        method_7432(owner);
        this.stack = stack.method_7972();
        method_5814(owner.method_23317(), owner.method_33571().field_1351 - 0.1, owner.method_23321());
        if (owner instanceof class_1657) { field_7572 = class_1666.field_7592; }
    }

    public void method_7438(double damage) { this.damage = damage; }
    public double method_7448() { return damage; }

    /** Speed times base damage, rounded up, from the arrow (attacker: its owner). */
    @Override
    protected void onEntityHit(class_1309 entity) {
        float amount = (float) Math.ceil(Math.min(Math.sqrt(velocity.method_1027()) * damage, Integer.MAX_VALUE));
        entity.method_5643(method_37908().method_48963().arrow(this, owner), amount);
        method_31472();
    }

    /** Lands: an arrow players may pick up is left as an item. */
    @Override
    protected void onLanded() {
        if (field_7572 == class_1666.field_7592 && !stack.method_7960()) {
            method_37908().method_8649(new class_1542(method_37908(), method_23317(), method_23318(), method_23321(), stack));
        }
        method_31472();
    }

    public enum class_1666 {
        field_7593,
        field_7592,
        field_7591
    }
}
