// Stand-in for Minecraft 1.21.4's Items (net.minecraft.item.Items), written for this mod's calls (vanilla stats).
package net.minecraft;

import java.util.List;
import java.util.Optional;

public final class class_1802 {
    public static final class_1792 field_8162 = block(class_2246.field_10124);
    public static final class_1792 field_20391 = block(class_2246.field_10340);
    public static final class_1792 field_8831 = block(class_2246.field_10566);
    public static final class_1792 field_8118 = block(class_2246.field_10161);
    public static final class_1792 field_8280 = block(class_2246.field_10033);
    public static final class_1792 field_16307 = block(class_2246.field_16328);
    public static final class_1792 field_8371 = weapon("iron_sword", 250, 5.0, -2.4);
    public static final class_1792 field_8802 = weapon("diamond_sword", 1561, 6.0, -2.4);
    public static final class_1792 field_8475 = weapon("iron_axe", 250, 8.0, -3.1);
    public static final class_1792 field_8255 = register("shield", settings().method_7895(336)
            .method_57349(class_9334.field_54196, new class_10192(class_1304.field_6171, Optional.empty())));
    /**
     * The bow and crossbow are plain items here, with only durability; in Minecraft they are their
     * own item classes, with drawing and charging behaviour.
     */
    public static final class_1792 field_8102 = register("bow", settings().method_7895(384));
    public static final class_1792 field_8399 = register("crossbow", settings().method_7895(465));
    public static final class_1792 field_8107 = register("arrow", settings());
    public static final class_1792 field_8436 = register("splash_potion", settings().method_7889(1).method_57349(class_9334.field_49651, class_1844.field_49274));
    public static final class_1792 field_8267 = armor("leather_helmet", class_1304.field_6169, 1, 55, "leather");
    public static final class_1792 field_8743 = armor("iron_helmet", class_1304.field_6169, 2, 165, "iron");
    public static final class_1792 field_8523 = armor("iron_chestplate", class_1304.field_6174, 6, 240, "iron");
    public static final class_1792 field_8396 = armor("iron_leggings", class_1304.field_6172, 5, 225, "iron");
    public static final class_1792 field_8660 = armor("iron_boots", class_1304.field_6166, 2, 195, "iron");
    /**
     * Bread has no food or consumable component in this stub, unlike Minecraft's bread.
     */
    public static final class_1792 field_8229 = register("bread", settings());

    private class_1802() {}

    private static class_1792.class_1793 settings() { return new class_1792.class_1793(); }

    private static class_1792 register(String id, class_1792.class_1793 settings) {
        class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, class_2960.method_60656(id));
        return class_2378.method_39197(class_7923.field_41178, key, new class_1792(settings.method_63686(key)));
    }

    private static class_1792 block(class_2248 block) {
        return class_2378.method_10230(class_7923.field_41178, class_7923.field_41175.method_10221(block), new class_1747(block, settings()));
    }

    private static class_9285.class_9287 modifier(class_6880<class_1320> attribute, String id, double value, class_1304 slot) {
        return new class_9285.class_9287(attribute, new class_1322(class_2960.method_60656(id), value, class_1322.class_1323.field_6328), slot);
    }

    /**
     * Only durability and the two main-hand modifiers are set; Minecraft's swords and axes also
     * carry tool, enchantable and repairable components.
     */
    private static class_1792 weapon(String id, int durability, double damage, double speed) {
        return register(id, settings().method_7895(durability).method_57348(new class_9285(List.of(
                modifier(class_5134.field_23721, "base_attack_damage", damage, class_1304.field_6173),
                modifier(class_5134.field_23723, "base_attack_speed", speed, class_1304.field_6173)))));
    }

    /** Iron and leather armour: no toughness (Minecraft still adds a 0 toughness modifier). */
    private static class_1792 armor(String id, class_1304 slot, double armor, int durability, String asset) {
        String modifierId = "armor." + id.substring(id.indexOf('_') + 1);
        return register(id, settings().method_7895(durability)
                .method_57349(class_9334.field_54196, new class_10192(slot, Optional.of(class_2960.method_60656(asset))))
                .method_57348(new class_9285(List.of(modifier(class_5134.field_23724, modifierId, armor, slot),
                        modifier(class_5134.field_23725, modifierId, 0.0, slot)))));
    }
}
