// Stand-in for Minecraft 1.21.4's MatrixStack (net.minecraft.client.util.math.MatrixStack), written for this mod's calls.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4587 {
    /**
     * Only position matrices are kept; Minecraft's entries also carry a normal matrix updated by
     * scaling and rotation.
     */
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public class_4587() { stack.push(new Matrix4f()); }

    public void method_22903() { stack.push(new Matrix4f(stack.peek())); }

    public void method_22909() {
        if (stack.size() == 1) { throw new IllegalStateException("Pop with an empty matrix stack"); }
        stack.pop();
    }

    public void method_46416(float x, float y, float z) { stack.peek().translate(x, y, z); }

    public void method_22905(float x, float y, float z) { stack.peek().scale(x, y, z); }

    public void method_22907(Quaternionf rotation) { stack.peek().rotate(rotation); }

    /** Where the current origin lands, formatted "x,y,z" with two decimals. */
    public String origin() {
        Vector3f p = stack.peek().transformPosition(new Vector3f());
        return String.format(java.util.Locale.ROOT, "%.2f,%.2f,%.2f", p.x, p.y, p.z);
    }
}
