// Stand-in for Minecraft 1.21.4's BlockState (net.minecraft.block.BlockState), written for this mod's calls: one state per block.
package net.minecraft;

public final class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) { this.block = block; }

    public class_2248 method_26204() { return block; }

    public boolean method_27852(class_2248 other) { return block == other; }

    public boolean method_26164(class_6862<class_2248> tag) { return class_7923.field_41175.method_47983(block).method_40220(tag); }

    @Override
    public String toString() { return block.toString(); }
}
