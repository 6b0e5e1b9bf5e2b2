// Stand-in for Minecraft 1.21.4's ModelPart (net.minecraft.client.model.ModelPart), written for this mod's calls.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import org.joml.Quaternionf;

/**
 * Keeps the builder's cuboid records instead of baked cuboids, and has no render method, unlike
 * the game's part.
 */
public final class class_630 {
    public float field_3657, field_3656, field_3655; // pivot x, y, z
    public float field_3654, field_3675, field_3674; // pitch, yaw, roll
    public float field_37938 = 1.0F, field_37939 = 1.0F, field_37940 = 1.0F; // scale x, y, z
    public boolean field_3665 = true;
    private final List<class_5606.Cuboid> cuboids;
    private final Map<String, class_630> children;
    private class_5603 defaultTransform = class_5603.field_27701;

    public class_630(List<class_5606.Cuboid> cuboids, Map<String, class_630> children) {
        this.cuboids = cuboids;
        this.children = children;
    }

    public class_630 method_32086(String name) {
        class_630 child = children.get(name);
        if (child == null) { throw new NoSuchElementException("Can't find part " + name); }
        return child;
    }

    public Map<String, class_630> children() { return children; }

    public void method_33425(class_5603 transform) {
        field_3657 = transform.pivotX(); field_3656 = transform.pivotY(); field_3655 = transform.pivotZ();
        field_3654 = transform.pitch(); field_3675 = transform.yaw(); field_3674 = transform.roll();
        field_37938 = field_37939 = field_37940 = 1.0F;
    }

    public void method_41924(class_5603 transform) { defaultTransform = transform; }

    public void method_41923() { method_33425(defaultTransform); }

    public void method_17138(class_630 other) {
        field_37938 = other.field_37938; field_37939 = other.field_37939; field_37940 = other.field_37940;
        field_3654 = other.field_3654; field_3675 = other.field_3675; field_3674 = other.field_3674;
        field_3657 = other.field_3657; field_3656 = other.field_3656; field_3655 = other.field_3655;
    }

    public void method_22703(class_4587 matrices) {
        matrices.method_46416(field_3657 / 16.0F, field_3656 / 16.0F, field_3655 / 16.0F);
        if (field_3654 != 0.0F || field_3675 != 0.0F || field_3674 != 0.0F) {
            matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
        if (field_37938 != 1.0F || field_37939 != 1.0F || field_37940 != 1.0F) {
            matrices.method_22905(field_37938, field_37939, field_37940);
        }
    }

    /** This part and every part below it. */
    public Stream<class_630> traverse() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(class_630::traverse));
    }
}
