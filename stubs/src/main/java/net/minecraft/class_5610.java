// Stand-in for Minecraft 1.21.4's ModelPartData (net.minecraft.client.model.ModelPartData), written for this mod's calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class class_5610 {
    private final List<class_5606.Cuboid> cuboids;
    private final class_5603 transform;
    private final Map<String, class_5610> children = new LinkedHashMap<>();

    class_5610(List<class_5606.Cuboid> cuboids, class_5603 transform) {
        this.cuboids = cuboids;
        this.transform = transform;
    }

    public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) {
        class_5610 child = new class_5610(builder.method_32107(), transform);
        class_5610 previous = children.put(name, child);
        if (previous != null) { child.children.putAll(previous.children); }
        return child;
    }

    public Set<Map.Entry<String, class_5610>> method_62141() { return children.entrySet(); }

    /**
     * Texture width and height only pass down to children here; Minecraft uses them to build each
     * cuboid's texture coordinates.
     */
    public class_630 method_32112(int textureWidth, int textureHeight) {
        Map<String, class_630> parts = new LinkedHashMap<>();
        children.forEach((name, child) -> parts.put(name, child.method_32112(textureWidth, textureHeight)));
        class_630 part = new class_630(cuboids, parts);
        part.method_41924(transform);
        part.method_33425(transform);
        return part;
    }
}
