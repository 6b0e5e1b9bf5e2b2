// Stand-in for Minecraft 1.21.4's RaiderEntity (net.minecraft.entity.raid.RaiderEntity), written for this mod's calls.
package net.minecraft;

public abstract class class_3763 extends class_1308 {
    private class_3765 raid;

    protected class_3763(class_1299<? extends class_3763> type, class_1937 world) { super(type, world); }
    public void method_16468(class_3765 raid) { this.raid = raid; }
    public boolean method_16482() { return raid != null && raid.method_16504(); }

    @Override
    protected boolean fightsTarget() { return true; }

    /** Raiders go for villagers, players and golems within their follow range. */
    @Override
    protected class_1309 findPrey() {
        return target != null ? null
                : nearest(method_45325(class_5134.field_23717), class_1646.class, class_1657.class, class_1439.class);
    }
}
