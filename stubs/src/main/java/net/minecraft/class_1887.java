// Stand-in for Minecraft 1.21.4's Enchantment (net.minecraft.enchantment.Enchantment), written for this mod's calls.
package net.minecraft;

import java.util.function.Predicate;

public final class class_1887 {
    private final Predicate<class_1799> supportedItems;

    public class_1887(Predicate<class_1799> supportedItems) { this.supportedItems = supportedItems; }

    public boolean method_8192(class_1799 stack) { return supportedItems.test(stack); }
}
