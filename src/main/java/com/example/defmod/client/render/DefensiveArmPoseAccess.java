/*
 * Declares a hook that applies the defensive rotation for one arm side to matrices;
 * DefensiveArmsFeatureRenderer casts method_17165() to this interface.
 */
package com.example.defmod.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1306;
import net.minecraft.class_4587;

@Environment(EnvType.CLIENT)
public interface DefensiveArmPoseAccess {
    void defensivemod$rotateDefensiveArm(class_1306 side, class_4587 matrices);
}
