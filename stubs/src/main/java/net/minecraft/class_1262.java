// Stand-in for Minecraft 1.21.4's Inventories (net.minecraft.inventory.Inventories), written for this mod's calls.
package net.minecraft;

import java.util.List;

public final class class_1262 {
    private class_1262() {
    }

    public static class_1799 method_5430(List<class_1799> stacks, int slot, int amount) {
        if (slot < 0 || slot >= stacks.size() || stacks.get(slot).method_7960() || amount <= 0) {
            return class_1799.field_8037;
        }
        class_1799 stack = stacks.get(slot);
        class_1799 split = stack.method_46651(Math.min(amount, stack.method_7947()));
        stack.method_7934(split.method_7947());
        return split;
    }

    public static class_1799 method_5428(List<class_1799> stacks, int slot) {
        if (slot < 0 || slot >= stacks.size()) { return class_1799.field_8037; }
        return stacks.set(slot, class_1799.field_8037);
    }

    /** Writes the non-empty stacks as an "Items" list of {Slot, ...stack}. */
    public static class_2487 method_5426(class_2487 nbt, class_2371<class_1799> stacks, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (int slot = 0; slot < stacks.size(); slot++) {
            if (!stacks.get(slot).method_7960()) {
                class_2487 entry = new class_2487();
                entry.method_10569("Slot", slot);
                // Nests each stack under a "Stack" key and stores "Slot" as an int, which
                // method_5429 below reads back, whereas Minecraft's Inventories writes "Slot" as a
                // byte and merges the stack's own fields into the same entry.
                entry.method_10566("Stack", stacks.get(slot).method_57358(registries));
                list.add(entry);
            }
        }
        nbt.method_10566("Items", list);
        return nbt;
    }

    public static void method_5429(class_2487 nbt, class_2371<class_1799> stacks, class_7225.class_7874 registries) {
        class_2499 list = nbt.method_10554("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            int slot = entry.method_10550("Slot");
            if (slot >= 0 && slot < stacks.size()) {
                stacks.set(slot, class_1799.method_57359(registries, entry.method_10562("Stack")));
            }
        }
    }
}
