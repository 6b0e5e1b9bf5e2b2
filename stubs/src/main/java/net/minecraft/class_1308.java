// Stand-in for Minecraft 1.21.4's MobEntity (net.minecraft.entity.mob.MobEntity), written for this mod's calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_1308 extends class_1309 {
    protected final class_1408 navigation = new class_1408(this);
    protected final class_1333 lookControl = new class_1333(this);
    protected final class_1413 visibilityCache = new class_1413(this);
    protected final Map<class_1304, Float> dropChances = new HashMap<>();
    protected class_1309 target;
    protected long lastAttackAge = Long.MIN_VALUE / 2;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) { super(type, world); }

    public static class_5132.class_5133 method_26828() {
        return method_26827().method_26868(class_5134.field_23717, 16.0);
    }

    public class_1408 method_5942() { return navigation; }
    public class_1333 method_5988() { return lookControl; }
    public class_1413 method_5985() { return visibilityCache; }
    public class_1309 method_5968() { return target; }
    public void method_5980(class_1309 target) { this.target = target; }
    public void method_5946(class_1304 slot, float chance) { dropChances.put(slot, chance); }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) { super.method_5673(slot, stack); }
    /**
     * Always gives the same fixed result, while MobEntity.interact in the game first handles
     * leashing and item interactions.
     */
    public class_1269 method_5992(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    @Override
    protected void dropEquipment() {
        equipment.forEach((slot, stack) -> {
            if (!stack.method_7960() && method_37908().random.nextFloat() < dropChances.getOrDefault(slot, 0.085F)) {
                class_2248.method_9577(method_37908(), method_24515(), stack.method_7972());
            }
        });
        equipment.clear();
    }

    /** The living entity this mob hunts by itself when it has no target (none by default). */
    protected class_1309 findPrey() { return null; }

    /** The nearest living entity of the first of these types that has one within range. */
    @SafeVarargs
    protected final class_1309 nearest(double range, Class<? extends class_1309>... types) {
        for (Class<? extends class_1309> type : types) {
            class_1309 best = null;
            for (class_1309 candidate : method_37908().method_8390(type, method_5829().method_1014(range),
                    entity -> entity != this && entity.method_5805() && !entity.method_7325()
                            && method_5858(entity) <= range * range)) {
                if (best == null || method_5858(candidate) < method_5858(best)) { best = candidate; }
            }
            if (best != null) { return best; }
        }
        return null;
    }

    @Override
    public void method_5773() {
        // Chasing the target and hitting it on a 20-tick cooldown is this stub's own loop, while
        // in the game mobs do this through AI goals or brain tasks.
        super.method_5773();
        if (!method_5805()) { return; }
        if (target != null && (!target.method_5805() || target.method_37908() != method_37908())) { target = null; }
        class_1309 prey = findPrey();
        if (target == null && prey != null) { target = prey; }
        if (target != null && fightsTarget()) {
            lookControl.method_6226(target, 30.0F, 30.0F);
            double reach = method_17681() * 2.0;
            if (method_5858(target) <= reach * reach + target.method_17681()) {
                navigation.method_6340();
                if (age - lastAttackAge >= 20 && method_37908() instanceof class_3218 world) {
                    lastAttackAge = age;
                    method_6121(world, target);
                }
            } else if (age % 10 == 0 || navigation.method_6357()) {
                navigation.method_6335(target, 1.0);
            }
        }
        navigation.tick();
    }

    /** Whether this mob walks to and hits its target by itself (hostile mobs and golems do, villagers do not). */
    protected boolean fightsTarget() { return false; }

    @Override
    protected void onAttacked(class_1309 attacker) {
        if (fightsTarget() && target == null) { target = attacker; }
    }
}
