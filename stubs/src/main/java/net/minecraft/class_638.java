// Stand-in for Minecraft 1.21.4's ClientWorld (net.minecraft.client.world.ClientWorld), written for this mod's calls.
package net.minecraft;

/** The client's view of the integrated server's world: entities, blocks and time are read from it. */
public class class_638 extends class_1937 {
    private final class_1937 serverWorld;

    public class_638(class_1937 serverWorld) {
        super(serverWorld.method_27983());
        this.serverWorld = serverWorld;
    }

    @Override
    public class_1297 method_8469(int id) { return serverWorld.method_8469(id); }

    @Override
    public class_2680 method_8320(class_2338 pos) { return serverWorld.method_8320(pos); }

    @Override
    public long method_8510() { return serverWorld.method_8510(); }
}
