// Stand-in for Minecraft 1.21.4's ProjectileEntity (net.minecraft.entity.projectile.ProjectileEntity), written for this mod's calls.
package net.minecraft;

import java.util.List;

public abstract class class_1676 extends class_1297 {
    protected class_1297 owner;
    /** The flat ground the projectile lands on: the feet of whoever threw or shot it. */
    protected double groundY = -64.0;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) { super(type, world); }

    public void method_7432(class_1297 owner) {
        this.owner = owner;
        if (owner != null) { groundY = owner.method_23318(); }
    }

    /** Aims along (x,y,z) at the given speed; the divergence is ignored (shots fly true). */
    public void method_7485(double x, double y, double z, float speed, float divergence) {
        class_243 direction = new class_243(x, y, z).method_1029();
        method_18799(direction.method_1021(speed));
        faceTowards(method_19538().method_1019(direction));
    }

    protected double gravity() { return 0.05; }

    /** Flies along its velocity with gravity; hits the first living entity (not its owner) or block on the way. */
    @Override
    public void method_5773() {
        super.method_5773();
        class_243 from = method_19538();
        class_243 to = from.method_1019(velocity);
        List<class_1309> hits = method_37908().method_8390(class_1309.class,
                method_5829().method_18804(velocity).method_1014(0.3),
                entity -> entity != owner && entity.method_5805() && !entity.method_7325());
        class_1309 hit = null;
        for (class_1309 candidate : hits) {
            if (hit == null || candidate.method_19538().method_1025(from) < hit.method_19538().method_1025(from)) {
                hit = candidate;
            }
        }
        if (hit != null) {
            method_5814(hit.method_23317(), hit.method_23318() + hit.method_17682() * 0.5, hit.method_23321());
            onEntityHit(hit);
            return;
        }
        class_243 stop = method_37908().firstBlocked(from, to, 0.0);
        if (stop != null || !method_37908().isAir(class_2338.method_49638(to))
                || to.field_1351 < groundY || age > 200) {
            class_243 at = stop != null ? stop : to;
            method_5814(at.field_1352, at.field_1351, at.field_1350);
            onLanded();
            return;
        }
        method_5814(to.field_1352, to.field_1351, to.field_1350);
        velocity = velocity.method_1021(0.99).method_1031(0.0, -gravity(), 0.0);
    }

    protected abstract void onEntityHit(class_1309 entity);

    protected void onLanded() { method_31472(); }
}
