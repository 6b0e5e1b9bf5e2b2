// Stand-in for Minecraft 1.21.4's PotionEntity (net.minecraft.entity.projectile.thrown.PotionEntity), written for this mod's calls.
package net.minecraft;

public class class_1686 extends class_1676 {
    private class_1799 stack = class_1799.field_8037;

    public class_1686(class_1299<? extends class_1686> type, class_1937 world) { super(type, world); }

    public class_1686(class_1937 world, class_1309 owner, class_1799 stack) {
        this(class_1299.field_6045, world);
        method_7432(owner);
        this.stack = stack.method_7972();
        method_5814(owner.method_23317(), owner.method_33571().field_1351 - 0.1, owner.method_23321());
    }

    @Override
    protected void onEntityHit(class_1309 entity) { splash(); }

    @Override
    protected void onLanded() { splash(); }

    /**
     * Splash: every living entity within 4 blocks gets the potion. Healing heals 4 (hurts the undead 6), harming
     * hurts 6 (heals the undead 4), strength, regeneration and poison add their effects.
     */
    private void splash() {
        class_1844 contents = stack.method_57824(class_9334.field_49651);
        class_238 area = method_5829().method_1009(4.0, 2.0, 4.0);
        if (contents != null) {
            // Every entity in range gets the full effect, unlike Minecraft, which weakens it with
            // distance from the splash and gives full strength only to a directly hit entity.
            for (class_1309 entity : method_37908().method_8390(class_1309.class, area,
                    living -> living.method_5805() && living.method_5858(this) < 16.0)) {
                boolean undead = entity.method_5864().method_20210(class_3483.field_48291);
                boolean healing = contents.method_57401(class_1847.field_8963);
                if (healing || contents.method_57401(class_1847.field_9004)) {
                    if (healing != undead) {
                        entity.method_6025(4.0F);
                    } else {
                        entity.method_5643(method_37908().method_48963().magic(this, owner), 6.0F);
                    }
                } else if (contents.method_57401(class_1847.field_8978)) {
                    entity.addStatusEffect(class_1294.field_5910, 3600, 0);
                } else if (contents.method_57401(class_1847.field_8986)) {
                    entity.addStatusEffect(class_1294.field_5924, 900, 0);
                } else if (contents.method_57401(class_1847.field_8982)) {
                    entity.addStatusEffect(class_1294.field_5899, 900, 0);
                }
            }
        }
        method_31472();
    }
}
