// Stand-in for Minecraft 1.21.4's BlockEntity (net.minecraft.block.entity.BlockEntity), written for this mod's calls.
package net.minecraft;

public abstract class class_2586 {
    protected final class_2338 field_11867;
    protected class_1937 field_11863;

    /**
     * Type and state are dropped here; Minecraft's BlockEntity keeps both.
     */
    protected class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.field_11867 = pos.method_10062();
    }

    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
    }

    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
    }

    /** Public wrapper over writeNbt. */
    public final class_2487 method_38244(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        method_11007(nbt, registries);
        return nbt;
    }

    /** Public wrapper over readNbt. */
    public final void method_58690(class_2487 nbt, class_7225.class_7874 registries) { method_11014(nbt, registries); }

    /** Stand-in: takes what the placed item stack carries (e.g. a custom name). */
    protected void readComponents(class_1799 stack) {
    }

    public void method_5431() {}
    public class_2338 method_11016() { return field_11867; }
    public class_1937 method_10997() { return field_11863; }
    public void method_31662(class_1937 world) { this.field_11863 = world; }
    public void method_11012() {}
}
