/*
 * The parent builds the container with the argument 3, and the constructor then replaces the first
 * 27 slots with ReserveAwareSlot copies in the same places. Reserve checks therefore guard
 * ordinary slot clicks through the wrapped slots, and shift-clicks through the method_7601
 * override.
 */
package com.example.defmod.screen;

import com.example.defmod.block.entity.ArmoryRackBlockEntity;
import com.example.defmod.equipment.ArmoryReserve;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3917;

/** Armory rack container that keeps reserved stacks in place: shift-clicking a
    reserved rack slot does nothing, and the rack's own slots are wrapped so
    reserved items can be neither taken out nor put in. */
public final class ArmoryScreenHandler extends class_1707 {
    /**
     * Indices 0 to 26 are wrapped and guarded in method_7601. Slots at higher indices keep the
     * parent's slots and the parent's shift-click handling.
     */
    private static final int ARMORY_SLOTS = 27;

    public ArmoryScreenHandler(int syncId, class_1661 playerInventory, class_1263 inventory) {
        super(class_3917.field_17326, syncId, playerInventory, inventory, 3);
        for (int i = 0; i < ARMORY_SLOTS; i++) {
            class_1735 original = this.field_7761.get(i);
            // The copy reuses the original's x and y (field_7873, field_7872) so it sits exactly
            // where the parent placed that slot.
            class_1735 protectedSlot = new ReserveAwareSlot(inventory, i, original.field_7873, original.field_7872);
            // Carries over the value the parent assigned in field_7874, which the freshly built
            // slot would otherwise not have.
            protectedSlot.field_7874 = original.field_7874;
            this.field_7761.set(i, protectedSlot);
        }
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slotIndex) {
        // Only a shift-click on an armory slot whose stack is a reserve stops here. It returns
        // field_8037 without calling the parent, so this override moves nothing.
        if (slotIndex >= 0 && slotIndex < ARMORY_SLOTS
                && ArmoryReserve.isReserve(this.field_7761.get(slotIndex).method_7677())) {
            return class_1799.field_8037;
        }
        return super.method_7601(player, slotIndex);
    }

    private static final class ReserveAwareSlot extends class_1735 {
        /**
         * The inventory is kept so method_7680 can ask an ArmoryRackBlockEntity whether this slot
         * index is reserved.
         */
        private final class_1263 armoryInventory;
        private final int armorySlot;

        private ReserveAwareSlot(class_1263 inventory, int index, int x, int y) {
            super(inventory, index, x, y);
            this.armoryInventory = inventory;
            this.armorySlot = index;
        }

        @Override
        public boolean method_7674(class_1657 player) {
            // Reserved stacks cannot be taken out by the player.
            return !ArmoryReserve.isReserve(this.method_7677());
        }

        @Override
        public boolean method_7680(class_1799 stack) {
            // Insertion is refused in three cases: the rack marks this slot reserved, the slot
            // already holds a reserve stack, or the incoming stack is a reserve. If the inventory
            // is not an ArmoryRackBlockEntity, only the two stack checks apply.
            return !(this.armoryInventory instanceof ArmoryRackBlockEntity rack
                            && rack.isSlotReserved(this.armorySlot))
                    && !ArmoryReserve.isReserve(this.method_7677())
                    && !ArmoryReserve.isReserve(stack);
        }
    }
}
