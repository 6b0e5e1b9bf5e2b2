// Stand-in for Minecraft 1.21.4's ModelPartBuilder (net.minecraft.client.model.ModelPartBuilder), written for this mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_5606 {
    /** One box of a part (ModelCuboidData in the game). */
    public record Cuboid(int u, int v, boolean mirror, float x, float y, float z,
                         float sizeX, float sizeY, float sizeZ, class_5605 dilation) {
    }

    private final List<Cuboid> cuboids = new ArrayList<>();
    private int u, v;
    private boolean mirror;

    public static class_5606 method_32108() { return new class_5606(); }

    public class_5606 method_32101(int u, int v) {
        this.u = u; this.v = v;
        return this;
    }

    public class_5606 method_32096() { return method_32106(true); }

    public class_5606 method_32106(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public class_5606 method_32097(float x, float y, float z, float sizeX, float sizeY, float sizeZ) {
        return method_32098(x, y, z, sizeX, sizeY, sizeZ, class_5605.field_27715);
    }

    public class_5606 method_32098(float x, float y, float z, float sizeX, float sizeY, float sizeZ, class_5605 dilation) {
        cuboids.add(new Cuboid(u, v, mirror, x, y, z, sizeX, sizeY, sizeZ, dilation));
        return this;
    }

    public List<Cuboid> method_32107() { return List.copyOf(cuboids); }
}
