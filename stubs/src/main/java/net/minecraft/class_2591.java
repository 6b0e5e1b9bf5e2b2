// Stand-in for Minecraft 1.21.4's BlockEntityType (net.minecraft.block.entity.BlockEntityType), written for this mod's calls.
package net.minecraft;

import java.util.Set;

public final class class_2591<T extends class_2586> {
    public static final class_2591<class_3719> field_16411 = class_2378.method_10230(class_7923.field_41181,
            class_2960.method_60654("barrel"), new class_2591<>(class_3719::new, Set.of(class_2246.field_16328)));
    private final Set<class_2248> blocks;

    /**
     * The factory is dropped; Minecraft keeps it to create block entities.
     */
    public class_2591(class_5559<? extends T> factory, Set<class_2248> blocks) {
        this.blocks = blocks;
    }

    @FunctionalInterface
    public interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }
}
