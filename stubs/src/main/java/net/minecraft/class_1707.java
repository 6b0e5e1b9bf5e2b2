// Stand-in for Minecraft 1.21.4's GenericContainerScreenHandler (net.minecraft.screen.GenericContainerScreenHandler), written for this mod's calls.
package net.minecraft;

public class class_1707 extends class_1703 {
    private final class_1263 inventory;
    private final int rows;

    /**
     * Unlike Minecraft's handler, this stub's constructor neither checks that the inventory holds
     * at least rows times 9 slots nor calls the inventory's onOpen for the player.
     */
    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(type, syncId);
        this.inventory = inventory;
        this.rows = rows;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                method_7621(new class_1735(inventory, column + row * 9, 8 + column * 18, 18 + row * 18));
            }
        }
        int top = 18 + rows * 18 + 13;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                method_7621(new class_1735(playerInventory, column + row * 9 + 9, 8 + column * 18, top + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            method_7621(new class_1735(playerInventory, column, 8 + column * 18, top + 58));
        }
    }

    /** Container slots go to the player's inventory (last slot first); player slots go into the container. */
    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) { return class_1799.field_8037; }
        class_1799 stack = slot.method_7677();
        class_1799 original = stack.method_7972();
        int containerSlots = rows * 9;
        boolean moved = index < containerSlots
                ? method_7616(stack, containerSlots, field_7761.size(), true)
                : method_7616(stack, 0, containerSlots, false);
        if (!moved) { return class_1799.field_8037; }
        if (stack.method_7960()) {
            slot.method_7673(class_1799.field_8037);
        } else {
            slot.method_7668();
        }
        return original;
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        inventory.method_5440(player);
    }
}
