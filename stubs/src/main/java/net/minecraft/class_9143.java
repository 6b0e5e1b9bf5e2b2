// Stand-in for Minecraft 1.21.4's ValueFirstEncoder (net.minecraft.network.codec.ValueFirstEncoder), written for this mod's calls.
package net.minecraft;

@FunctionalInterface
public interface class_9143<B, T> {
    void encode(T value, B buf);
}
