// Stand-in for Minecraft 1.21.4's CrossbowPosing (net.minecraft.client.render.entity.model.CrossbowPosing), written for this mod's calls.
package net.minecraft;

public final class class_4896 {
    private class_4896() {
    }

    public static void method_29351(class_630 rightArm, class_630 leftArm, class_1306 arm, float swingProgress, float animationProgress) {
        // Exact Math.sin here; the game's MathHelper.sin reads a lookup table, so angles differ
        // slightly.
        float swingArc = (float) Math.sin(swingProgress * Math.PI);
        float easedSwingArc = (float) Math.sin((1.0F - (1.0F - swingProgress) * (1.0F - swingProgress)) * Math.PI);
        rightArm.field_3674 = 0.0F;
        leftArm.field_3674 = 0.0F;
        rightArm.field_3675 = (float) (Math.PI / 20);
        leftArm.field_3675 = (float) (-Math.PI / 20);
        float raised = -1.8849558F + (float) Math.cos(animationProgress * 0.09F) * 0.15F;
        float lowered = (float) Math.cos(animationProgress * 0.19F) * 0.5F;
        class_630 main = arm == class_1306.field_6183 ? rightArm : leftArm;
        class_630 other = main == rightArm ? leftArm : rightArm;
        main.field_3654 = raised + swingArc * 2.2F - easedSwingArc * 0.4F;
        other.field_3654 = lowered + swingArc * 1.2F - easedSwingArc * 0.4F;
        rightArm.field_3674 += (float) Math.cos(animationProgress * 0.09F) * 0.05F + 0.05F;
        leftArm.field_3674 -= (float) Math.cos(animationProgress * 0.09F) * 0.05F + 0.05F;
        rightArm.field_3654 += (float) Math.sin(animationProgress * 0.067F) * 0.05F;
        leftArm.field_3654 -= (float) Math.sin(animationProgress * 0.067F) * 0.05F;
    }
}
