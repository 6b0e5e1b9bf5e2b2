// Stand-in for Fabric API's SimpleSynchronousResourceReloadListener (net.fabricmc.fabric.api.resource), written for this mod's calls.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_4013;

public interface SimpleSynchronousResourceReloadListener extends IdentifiableResourceReloadListener, class_4013 {
}
