// Stand-in for Minecraft 1.21.4's NbtHelper (net.minecraft.nbt.NbtHelper), written for this mod's calls.
package net.minecraft;

import java.util.UUID;

public final class class_2512 {
    private class_2512() {}

    /**
     * Only the block's Name is written, and method_10681 gives back its default state; Minecraft
     * also stores and restores the state's Properties.
     */
    public static class_2487 method_10686(class_2680 state) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("Name", class_7923.field_41175.method_10221(state.method_26204()).toString());
        return nbt;
    }

    public static class_2680 method_10681(class_7871<class_2248> blocks, class_2487 nbt) {
        if (!nbt.method_10573("Name", 8)) return class_2246.field_10124.method_9564();
        class_2960 id = class_2960.method_60654(nbt.method_10558("Name"));
        return blocks.method_46746(class_5321.method_29179(class_7924.field_41254, id))
                .map(ref -> ref.comp_349().method_9564())
                .orElse(class_2246.field_10124.method_9564());
    }

    public static class_2495 method_25929(UUID uuid) {
        long most = uuid.getMostSignificantBits(), least = uuid.getLeastSignificantBits();
        return new class_2495(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public static UUID method_25930(class_2520 element) {
        if (!(element instanceof class_2495 array) || array.method_10588().length != 4) {
            throw new IllegalArgumentException("Could not convert " + element + " to a UUID");
        }
        int[] a = array.method_10588();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
}
