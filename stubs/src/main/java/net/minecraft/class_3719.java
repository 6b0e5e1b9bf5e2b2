// Stand-in for Minecraft 1.21.4's BarrelBlockEntity (net.minecraft.block.entity.BarrelBlockEntity), written for this mod's calls.
package net.minecraft;

public class class_3719 extends class_2586 implements class_1263, class_3908 {
    private final class_1277 items = new class_1277(27);
    private class_2561 customName;

    public class_3719(class_2338 pos, class_2680 state) { super(class_2591.field_16411, pos, state); }
    public class_2561 method_5797() { return customName; }

    public void method_17488(class_2561 name) {
        customName = name;
        method_5431();
    }

    @Override
    protected void readComponents(class_1799 stack) {
        class_2561 name = stack.method_57824(class_9334.field_49631);
        // Only the custom-name component is read, and an item without one keeps the current name;
        // Minecraft's barrel also copies the lock and container contents, and clears the name when
        // the component is absent.
        if (name != null) { customName = name; }
    }

    @Override
    public class_2561 method_5476() {
        return customName != null ? customName : class_2561.method_43471("container.barrel");
    }

    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return new class_1707(class_3917.field_17326, syncId, playerInventory, this, 3);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        items.method_5448();
        class_1262.method_5429(nbt, items.method_54454(), registries);
        // The name is read back as literal text and written as its plain string, where Minecraft
        // stores it as serialized JSON text, so styling does not survive here.
        customName = nbt.method_10573("CustomName", 8) ? class_2561.method_43470(nbt.method_10558("CustomName")) : null;
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        class_1262.method_5426(nbt, items.method_54454(), registries);
        if (customName != null) { nbt.method_10582("CustomName", customName.getString()); }
    }

    @Override
    public int method_5439() { return items.method_5439(); }
    @Override
    public boolean method_5442() { return items.method_5442(); }
    @Override
    public class_1799 method_5438(int slot) { return items.method_5438(slot); }
    @Override
    public class_1799 method_5434(int slot, int amount) { return items.method_5434(slot, amount); }
    @Override
    public class_1799 method_5441(int slot) { return items.method_5441(slot); }
    @Override
    public void method_5447(int slot, class_1799 stack) { items.method_5447(slot, stack); }
    @Override
    public boolean method_5443(class_1657 player) { return class_1263.method_49105(this, player); }
    @Override
    public void method_5448() { items.method_5448(); }
}
