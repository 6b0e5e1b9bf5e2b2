// Stand-in for Minecraft 1.21.4's PlayerInventory (net.minecraft.entity.player.PlayerInventory), written for this mod's calls.
package net.minecraft;

/** Slots 0-35 main (0-8 hotbar), 36-39 feet/legs/chest/head, 40 off hand. */
public class class_1661 extends class_1277 {
    public int field_7545;

    public class_1661() {
        super(41);
    }

    public boolean method_7394(class_1799 stack) { return addStack(stack, 36); }

    int slotFor(class_1304 slot) {
        if (slot == class_1304.field_6173) { return field_7545; }
        return slot == class_1304.field_6171 ? 40 : slot == class_1304.field_6166 ? 36
                : slot == class_1304.field_6172 ? 37 : slot == class_1304.field_6174 ? 38 : 39;
    }
}
