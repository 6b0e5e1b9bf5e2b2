// Stand-in for Minecraft 1.21.4's PacketCodec (net.minecraft.network.codec.PacketCodec), written for this mod's calls.
package net.minecraft;

public interface class_9139<B, V> extends class_9141<B, V> {
    @Override
    V decode(B buf);

    void encode(B buf, V value);
}
