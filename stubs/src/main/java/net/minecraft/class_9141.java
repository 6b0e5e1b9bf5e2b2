// Stand-in for Minecraft 1.21.4's PacketDecoder (net.minecraft.network.codec.PacketDecoder), written for this mod's calls.
package net.minecraft;

@FunctionalInterface
public interface class_9141<B, T> {
    T decode(B buf);
}
