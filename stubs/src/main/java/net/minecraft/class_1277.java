// Stand-in for Minecraft 1.21.4's SimpleInventory (net.minecraft.inventory.SimpleInventory), written for this mod's calls.
package net.minecraft;

public class class_1277 implements class_1263 {
    private final class_2371<class_1799> stacks;

    public class_1277(int size) { stacks = class_2371.method_10213(size, class_1799.field_8037); }

    /** Adds the stack to matching then empty slots; returns what did not fit. */
    public class_1799 method_5491(class_1799 stack) {
        class_1799 rest = stack.method_7972();
        addStack(rest, stacks.size());
        return rest.method_7960() ? class_1799.field_8037 : rest;
    }

    /** Moves the stack into slots below limit, matching stacks first; true when all of it went in. */
    protected boolean addStack(class_1799 rest, int limit) {
        for (int pass = 0; pass < 2 && !rest.method_7960(); pass++) {
            for (int slot = 0; slot < limit && !rest.method_7960(); slot++) {
                class_1799 current = stacks.get(slot);
                if (pass == 1 && current.method_7960()) {
                    stacks.set(slot, rest.method_7972());
                    rest.method_7939(0);
                } else if (pass == 0 && !current.method_7960() && class_1799.method_31577(current, rest)) {
                    int moved = Math.min(rest.method_7947(), current.method_7914() - current.method_7947());
                    current.method_7933(moved);
                    rest.method_7934(moved);
                }
            }
        }
        method_5431();
        return rest.method_7960();
    }

    public class_2371<class_1799> method_54454() { return stacks; }

    @Override
    public int method_5439() { return stacks.size(); }

    @Override
    public boolean method_5442() { return stacks.stream().allMatch(class_1799::method_7960); }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) { return class_1262.method_5430(stacks, slot, amount); }

    @Override
    public class_1799 method_5441(int slot) { return class_1262.method_5428(stacks, slot); }

    @Override
    public void method_5447(int slot, class_1799 stack) { stacks.set(slot, stack); }

    /**
     * Empty in this stub, so no call here reports a change, unlike SimpleInventory's markDirty in
     * the game, which notifies the inventory's registered listeners.
     */
    @Override
    public void method_5431() {
    }

    @Override
    public boolean method_5443(class_1657 player) { return true; }

    @Override
    public void method_5448() { stacks.clear(); }
}
