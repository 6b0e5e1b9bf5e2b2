// Stand-in for Minecraft 1.21.4's BipedEntityModel (net.minecraft.client.render.entity.model.BipedEntityModel), written for this mod's calls.
package net.minecraft;

/**
 * Poses only the head's yaw and pitch and the limb swing, unlike Minecraft's BipedEntityModel,
 * whose setAngles also handles arm poses, sneaking, riding and swimming.
 */
public class class_572<T extends class_10042> extends class_583<T> {
    public final class_630 field_3398, field_3394, field_3391; // head, hat, body
    public final class_630 field_3401, field_27433, field_3392, field_3397; // right/left arm, right/left leg

    public class_572(class_630 root) {
        super(root);
        field_3398 = root.method_32086("head");
        field_3394 = field_3398.method_32086("hat");
        field_3391 = root.method_32086("body");
        field_3401 = root.method_32086("right_arm");
        field_27433 = root.method_32086("left_arm");
        field_3392 = root.method_32086("right_leg");
        field_3397 = root.method_32086("left_leg");
    }

    @Override
    public void method_2819(T state) { method_17087(state); }

    public void method_17087(T state) {
        super.method_2819(state);
        float degToRad = (float) Math.PI / 180.0F;
        field_3398.field_3675 = state.field_53447 * degToRad;
        field_3398.field_3654 = state.field_53448 * degToRad;
        float swing = state.field_53450 * 0.6662F;
        float amount = state.field_53451;
        field_3401.field_3654 = (float) Math.cos(swing + Math.PI) * 2.0F * amount * 0.5F;
        field_27433.field_3654 = (float) Math.cos(swing) * 2.0F * amount * 0.5F;
        field_3392.field_3654 = (float) Math.cos(swing) * 1.4F * amount;
        field_3397.field_3654 = (float) Math.cos(swing + Math.PI) * 1.4F * amount;
    }

    public void method_2805(boolean visible) {
        for (class_630 part : new class_630[] {field_3398, field_3394, field_3391, field_3401, field_27433, field_3392, field_3397}) {
            part.field_3665 = visible;
        }
    }
}
