// Stand-in for Minecraft 1.21.4's VertexConsumerProvider (net.minecraft.client.render.VertexConsumerProvider), written for this mod's calls.
package net.minecraft;

/**
 * There is no getBuffer here, unlike the game's provider.
 */
public interface class_4597 {
}
