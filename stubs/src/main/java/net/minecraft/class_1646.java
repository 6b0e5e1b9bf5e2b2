// Stand-in for Minecraft 1.21.4's VillagerEntity (net.minecraft.entity.passive.VillagerEntity), written for this mod's calls.
package net.minecraft;

public class class_1646 extends class_1296 {
    private final class_1277 inventory = new class_1277(8);
    private class_3850 villagerData = new class_3850(class_3852.field_17051, 1);
    private class_1657 customer;

    public class_1646(class_1299<? extends class_1646> type, class_1937 world) { super(type, world); }

    public static class_5132.class_5133 method_26955() {
        return class_1308.method_26828().method_26868(class_5134.field_23719, 0.5);
    }

    public class_3850 method_7231() { return villagerData; }
    public void method_7221(class_3850 data) { villagerData = data; }
    public class_1277 method_35199() { return inventory; }

    /** Trades with an adult villager that has a profession: begins the trade with the player. */
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        if (!method_5805() || method_6109() || villagerData.method_16924() == class_3852.field_17051) {
            return super.method_5992(player, hand);
        }
        if (!method_37908().method_8608()) { this.method_19191(player); }
        return class_1269.field_5812;
    }

    public void method_19191(class_1657 player) { customer = player; }

    /** Stand-in: the player trading with this villager, or null. */
    public class_1657 getCustomer() { return customer; }
}
