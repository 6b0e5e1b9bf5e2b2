// Stand-in for Fabric API's IdentifiableResourceReloadListener (net.fabricmc.fabric.api.resource), written for this mod's calls.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;

public interface IdentifiableResourceReloadListener {
    class_2960 getFabricId();
}
