// Stand-in for Minecraft 1.21.4's RegistryByteBuf (net.minecraft.network.RegistryByteBuf), written for this mod's calls.
package net.minecraft;

public class class_9129 extends class_2540 {
    public class_9129(class_5455 registryManager) {}

    public class_9129() { this(class_5455.BUILTIN); }
}
