// Stand-in for Minecraft 1.21.4's PlayerEntity (net.minecraft.entity.player.PlayerEntity), written for this mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

public abstract class class_1657 extends class_1309 {
    private final class_1661 inventory = new class_1661();
    public class_1703 field_7512;
    private int nextSyncId;
    /** Stand-in: chat lines and overlay (action bar) lines the player was sent. */
    public final List<class_2561> messages = new ArrayList<>();
    public final List<class_2561> overlayMessages = new ArrayList<>();

    protected class_1657(class_1937 world, String name) {
        super(class_1299.field_6097, world);
        this.uuid = java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    public static class_5132.class_5133 method_26956() {
        return method_26827()
                .method_26868(class_5134.field_23721, 1.0)
                .method_26868(class_5134.field_23719, 0.1)
                .method_26867(class_5134.field_23723);
    }

    public class_1661 method_31548() { return inventory; }

    @Override
    public class_1799 method_6118(class_1304 slot) { return inventory.method_5438(inventory.slotFor(slot)); }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) { inventory.method_5447(inventory.slotFor(slot), stack); }

    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? overlayMessages : messages).add(message);
    }

    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) { return OptionalInt.empty(); }
        if (field_7512 != null) { method_7346(); }
        int syncId = ++nextSyncId;
        class_1703 handler = factory.createMenu(syncId, inventory, this);
        if (handler == null) { return OptionalInt.empty(); }
        field_7512 = handler;
        return OptionalInt.of(syncId);
    }

    public void method_7346() {
        if (field_7512 != null) {
            field_7512.method_7595(this);
            field_7512 = null;
        }
    }

    /** A melee hit on an entity with the player's attack damage and main-hand weapon. */
    public void method_7324(class_1297 target) {
        // Minecraft's attack adds knockback, critical hits, sweeps and the attack cooldown, none
        // of which this stub does itself.
        if (method_37908() instanceof class_3218 world) { method_6121(world, target); }
    }
}
