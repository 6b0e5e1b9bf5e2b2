// Stand-in for Minecraft 1.21.4's BlockEntityProvider (net.minecraft.block.BlockEntityProvider), written for this mod's calls.
package net.minecraft;

public interface class_2343 {
    class_2586 method_10123(class_2338 pos, class_2680 state);
}
