// Stand-in for Minecraft 1.21.4's Inventory (net.minecraft.inventory.Inventory), written for this mod's calls.
package net.minecraft;

public interface class_1263 {
    int method_5439();

    boolean method_5442();

    class_1799 method_5438(int slot);

    class_1799 method_5434(int slot, int amount);

    class_1799 method_5441(int slot);

    void method_5447(int slot, class_1799 stack);

    void method_5431();

    boolean method_5443(class_1657 player);

    void method_5448();

    default int method_5444() { return 99; }
    default int method_58350(class_1799 stack) { return Math.min(method_5444(), stack.method_7914()); }

    default void method_5440(class_1657 player) {
    }

    /** The block entity is still in its world and the player is within 8 blocks of it. */
    static boolean method_49105(class_2586 blockEntity, class_1657 player) {
        class_1937 world = blockEntity.method_10997();
        class_2338 pos = blockEntity.method_11016();
        return world != null && world.method_8321(pos) == blockEntity
                && player.method_19538().method_1025(pos.method_46558()) <= 64.0;
    }
}
