// Stand-in for Minecraft 1.21.4's FeatureRendererContext (net.minecraft.client.render.entity.feature.FeatureRendererContext), written for this mod's calls.
package net.minecraft;

public interface class_3883<S extends class_10017, M extends class_583<? super S>> {
    M method_4038();
}
