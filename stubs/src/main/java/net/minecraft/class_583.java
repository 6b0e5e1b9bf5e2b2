// Stand-in for Minecraft 1.21.4's EntityModel (net.minecraft.client.render.entity.model.EntityModel), written for this mod's calls.
package net.minecraft;

public abstract class class_583<T extends class_10017> extends class_3879 {
    protected class_583(class_630 root) { super(root); }

    /** setAngles: the base resets every part to its baked transform. */
    public void method_2819(T state) { method_63514(); }
}
