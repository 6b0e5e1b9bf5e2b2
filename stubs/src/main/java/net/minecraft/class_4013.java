// Stand-in for Minecraft 1.21.4's SynchronousResourceReloader (net.minecraft.resource.SynchronousResourceReloader), written for this mod's calls.
package net.minecraft;

public interface class_4013 {
    void method_14491(class_3300 manager);
}
