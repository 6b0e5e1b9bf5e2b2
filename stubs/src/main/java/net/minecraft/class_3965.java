// Stand-in for Minecraft 1.21.4's BlockHitResult (net.minecraft.util.hit.BlockHitResult), written for this mod's calls.
package net.minecraft;

public class class_3965 {
    /**
     * Every argument is dropped here; the game's class keeps all four.
     */
    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
    }
}
