// Stand-in for Minecraft 1.21.4's LivingEntity (net.minecraft.entity.LivingEntity), written for this mod's calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 {
    protected final class_5132 attributes;
    protected final Map<class_1304, class_1799> equipment = new HashMap<>();
    protected final Map<class_6880<class_1291>, int[]> effects = new HashMap<>();
    protected final class_4095 brain = new class_4095();
    protected float health;
    protected class_1268 activeHand = class_1268.field_5808;
    protected boolean usingItem;
    protected class_1309 attacker;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132 defaults = class_5135.method_26873(type);
        this.attributes = defaults != null ? defaults : method_26827().method_26866();
        this.health = attributes.method_27310(class_5134.field_23716)
                ? (float) attributes.method_26864(class_5134.field_23716) : 20.0F;
    }

    public static class_5132.class_5133 method_26827() {
        return class_5132.method_26861()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23719, 0.7)
                .method_26867(class_5134.field_23718)
                .method_26867(class_5134.field_23724)
                .method_26867(class_5134.field_23725);
    }

    /** Base value from the default attributes plus the modifiers of what the entity wears and holds. */
    public double method_45325(class_6880<class_1320> attribute) {
        double[] value = {attributes.method_27310(attribute) ? attributes.method_26864(attribute) : 0.0};
        for (class_1304 slot : class_1304.values()) {
            method_6118(slot).method_57354(slot, (entry, modifier) -> {
                // Adds each modifier's amount whatever its operation and never clamps, while the
                // game applies the multiply operations and clamps to the attribute's range.
                if (entry.equals(attribute)) { value[0] += modifier.comp_2449(); }
            });
        }
        if (attribute.equals(class_5134.field_23721) && method_6059(class_1294.field_5910)) {
            value[0] += 3.0 * (effects.get(class_1294.field_5910)[1] + 1);
        }
        return value[0];
    }

    public float method_6032() { return health; }
    public void method_6033(float health) { this.health = Math.max(0.0F, Math.min(health, method_6063())); }
    public float method_6063() { return (float) method_45325(class_5134.field_23716); }

    public void method_6025(float amount) {
        if (method_5805()) { method_6033(health + amount); }
    }

    @Override
    public boolean method_5805() { return super.method_5805() && health > 0.0F; }
    public boolean method_6109() { return false; }
    public boolean method_6113() { return false; }
    public class_4095 method_18868() { return brain; }
    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    public class_1799 method_6079() { return method_6118(class_1304.field_6171); }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5810 ? method_6079() : method_6047();
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        method_5673(hand == class_1268.field_5810 ? class_1304.field_6171 : class_1304.field_6173, stack);
    }

    public class_1304 method_32326(class_1799 stack) {
        class_10192 equippable = stack.method_57824(class_9334.field_54196);
        return equippable != null ? equippable.comp_3174() : class_1304.field_6173;
    }

    public void method_6019(class_1268 hand) {
        if (!method_5998(hand).method_7960() && !usingItem) {
            activeHand = hand;
            usingItem = true;
        }
    }

    public boolean method_6115() { return usingItem && !method_5998(activeHand).method_7960(); }
    public class_1268 method_6058() { return activeHand; }
    public class_1799 method_6030() { return method_6115() ? method_5998(activeHand) : class_1799.field_8037; }
    public void method_6075() { usingItem = false; }

    /** True when the main-hand weapon is an axe, which disables shields. */
    public boolean method_42149() {
        return class_7923.field_41178.method_10221(method_6047().method_7909()).method_12832().endsWith("_axe");
    }

    public boolean method_6059(class_6880<class_1291> effect) { return effects.containsKey(effect); }

    /** Stand-in: adds or refreshes a status effect. */
    public void addStatusEffect(class_6880<class_1291> effect, int duration, int amplifier) {
        // Always overwrites duration and amplifier, while the game's addStatusEffect keeps a
        // stronger existing effect.
        effects.put(effect, new int[] {duration, amplifier});
    }

    public class_1309 method_6065() { return attacker; }

    public boolean method_6121(class_3218 world, class_1297 target) {
        if (!(target instanceof class_1309 living) || !method_5805()) { return false; }
        class_1282 source = this instanceof class_1657 player
                ? world.method_48963().method_48802(player)
                : world.method_48963().method_48812(this);
        return living.method_5643(source, (float) method_45325(class_5134.field_23721));
    }

    /** Damage: shield, armour, brain memories, then ALLOW_DEATH/AFTER_DEATH or AFTER_DAMAGE as Fabric API fires them. */
    public boolean method_5643(class_1282 source, float amount) {
        // Fabric API's ALLOW_DAMAGE is never fired here, though in the game it runs first and can
        // cancel the damage.
        if (!method_5805() || method_37908().method_8608() || method_7325()) { return false; }
        boolean blocked = amount > 0.0F && blockedByShield(source);
        float base = blocked ? 0.0F : amount;
        // No hurt cooldown, resistance, enchantment protection or absorption is applied, as the
        // game's damage handling does.
        float taken = source.bypassesArmor() ? base : armorReduced(base);
        if (source.method_5529() instanceof class_1309 living) {
            attacker = living;
            brain.method_18878(class_4140.field_18452, living);
            onAttacked(living);
        }
        if (taken > 0.0F) {
            brain.method_18878(class_4140.field_18451, source);
            health = Math.max(0.0F, health - taken);
        }
        if (health <= 0.0F) {
            if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, taken)) {
                health = 1.0F;
            } else {
                method_6078(source);
                return true;
            }
        }
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, base, taken, blocked);
        return taken > 0.0F;
    }

    protected void onAttacked(class_1309 attacker) {
    }

    private boolean blockedByShield(class_1282 source) {
        class_243 from = source.position();
        if (!source.blockable() || from == null || !method_6115() || !method_6030().method_31574(class_1802.field_8255)) {
            return false;
        }
        class_243 away = method_19538().method_1020(from);
        return away.field_1352 * facing().field_1352 + away.field_1350 * facing().field_1350 < 0.0;
    }

    private float armorReduced(float damage) {
        float armor = (float) method_45325(class_5134.field_23724);
        float toughness = (float) method_45325(class_5134.field_23725);
        float effective = Math.max(armor * 0.2F, Math.min(armor - damage / (2.0F + toughness / 4.0F), 20.0F));
        return damage * (1.0F - effective / 25.0F);
    }

    /** Death: AFTER_DEATH, equipment drops, removal. */
    public void method_6078(class_1282 source) {
        health = 0.0F;
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        dropEquipment();
        // Removes the entity at once, while in the game it stays for a 20-tick death animation and
        // onDeath also drops its loot.
        method_31472();
    }

    protected void dropEquipment() {
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!method_5805()) { return; }
        for (Map.Entry<class_6880<class_1291>, int[]> entry : Map.copyOf(effects).entrySet()) {
            int[] value = entry.getValue();
            // Times regeneration and poison by the entity's age, while the game times them by the
            // effect's remaining duration.
            if (entry.getKey().equals(class_1294.field_5924) && age % Math.max(1, 50 >> value[1]) == 0) {
                method_6025(1.0F);
            } else if (entry.getKey().equals(class_1294.field_5899) && age % Math.max(1, 25 >> value[1]) == 0
                    && health > 1.0F) {
                method_5643(method_37908().method_48963().magic(null, null), 1.0F);
            }
            if (--value[0] <= 0) { effects.remove(entry.getKey()); }
        }
    }
}
