// Stand-in for Minecraft 1.21.4's ScreenHandler (net.minecraft.screen.ScreenHandler), written for this mod's calls.
package net.minecraft;

public abstract class class_1703 {
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    public final int field_7763;
    private class_1799 cursorStack = class_1799.field_8037;

    protected class_1703(class_3917<?> type, int syncId) {
        this.field_7763 = syncId;
    }

    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    public abstract class_1799 method_7601(class_1657 player, int slot);

    /** Closing hands a held cursor stack back to the player. */
    public void method_7595(class_1657 player) {
        if (!cursorStack.method_7960()) {
            player.method_31548().method_7394(cursorStack);
            cursorStack = class_1799.field_8037;
        }
    }

    public class_1799 method_34255() { return cursorStack; }
    public void method_34254(class_1799 stack) { cursorStack = stack; }

    /**
     * Stand-in for a left click (PICKUP): with an empty cursor takes the slot's stack if the slot lets the player
     * take it; otherwise puts the cursor stack into
     * an empty slot, or swaps it with the slot's stack, if the slot accepts it.
     */
    public void clickSlot(int index, class_1657 player) {
        class_1735 slot = field_7761.get(index);
        class_1799 inSlot = slot.method_7677();
        if (cursorStack.method_7960()) {
            if (!inSlot.method_7960() && slot.method_7674(player)) {
                cursorStack = slot.method_7671(inSlot.method_7947());
            }
        } else if (slot.method_7680(cursorStack)) {
            if (inSlot.method_7960()) {
                int moved = Math.min(cursorStack.method_7947(), slot.method_7675(cursorStack));
                slot.method_7673(cursorStack.method_46651(moved));
                cursorStack.method_7934(moved);
            } else if (slot.method_7674(player)) {
                class_1799 taken = slot.method_7671(inSlot.method_7947());
                slot.method_7673(cursorStack);
                cursorStack = taken;
            }
        }
    }

    /** Moves a stack into the slots [start, end), merging first, honouring Slot.canInsert; true if anything moved. */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int i = 0; i < end - start && !stack.method_7960(); i++) {
                class_1735 slot = field_7761.get(fromLast ? end - 1 - i : start + i);
                class_1799 current = slot.method_7677();
                if (!slot.method_7680(stack)) { continue; }
                if (pass == 0 && !current.method_7960() && class_1799.method_31577(current, stack)) {
                    int count = Math.min(stack.method_7947(), slot.method_7675(current) - current.method_7947());
                    if (count > 0) {
                        current.method_7933(count);
                        stack.method_7934(count);
                        slot.method_7668();
                        moved = true;
                    }
                } else if (pass == 1 && current.method_7960()) {
                    int count = Math.min(stack.method_7947(), slot.method_7675(stack));
                    slot.method_7673(stack.method_46651(count));
                    stack.method_7934(count);
                    moved = true;
                }
            }
        }
        return moved;
    }
}
