/*
 * Adds two separate arm parts to the model built by method_32064 and keeps the shared arms part
 * field_55117 for the default look. After each pose update it shows either the shared part or the
 * two separate arms, never both. The separate arms are shown only when the entity is a class_1646
 * whose stack from method_6047 or method_6079 is not empty by method_7960. The parts must be added
 * to the definition first, then found by name in the constructor, and only then posed each frame;
 * rotateDefensiveArm later reuses the stored root and arms to place things at a chosen arm.
 */
package com.example.defmod.client.mixin;

import com.example.defmod.animation.DefenseAnimation;
import com.example.defmod.client.DefensiveRenderStateAccess;
import com.example.defmod.client.render.ClientRenderProfileManager;
import com.example.defmod.client.render.DefensiveArmPoseAccess;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10080;
import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1646;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4896;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_620;
import net.minecraft.class_630;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_620.class)
public abstract class VillagerResemblingModelMixin implements DefensiveArmPoseAccess {
    /**
     * Child names are used both when the parts are added and when they are looked up in the
     * constructor, so the two must stay equal.
     */
    @Unique
    private static final String DEFENSIVE_RIGHT_ARM = "defensivemod_right_arm";
    @Unique
    private static final String DEFENSIVE_LEFT_ARM = "defensivemod_left_arm";

    @Shadow @Final private class_630 field_55117;
    /**
     * Root part kept from the constructor so rotateDefensiveArm can apply its transform before
     * moving to an arm.
     */
    @Unique private class_630 defensivemod$root;
    @Unique private class_630 defensivemod$rightArm;
    @Unique private class_630 defensivemod$leftArm;

    /**
     * Runs on the returned definition, so the arms join whatever children method_32064 already
     * built.
     */
    @Inject(method = "method_32064", at = @At("RETURN"))
    private static void defensivemod$addDefensiveArms(
        CallbackInfoReturnable<class_5609> callbackInfo
    ) {
        class_5610 root = callbackInfo.getReturnValue().method_32111();
        // Guards against adding the parts twice if the definition is built more than once; only
        // the right arm is checked because both are always added together.
        if (root.method_62141().stream().anyMatch(child -> DEFENSIVE_RIGHT_ARM.equals(child.getKey()))) {
            return;
        }
        // Box x runs from -3 to 1 around pivot -5, so it spans -8 to -4 on the model's x axis.
        root.method_32117(
            DEFENSIVE_RIGHT_ARM,
            class_5606.method_32108().method_32101(44, 22).method_32097(-3.0F, -2.0F, -2.0F, 4.0F, 8.0F, 4.0F),
            class_5603.method_32090(-5.0F, 2.0F, 0.0F)
        );
        // Box x runs from -1 to 3 around pivot 5, spanning 4 to 8, which mirrors the right arm;
        // method_32096 is applied only to this side.
        root.method_32117(
            DEFENSIVE_LEFT_ARM,
            class_5606.method_32108()
                .method_32101(44, 22)
                .method_32096()
                .method_32097(-1.0F, -2.0F, -2.0F, 4.0F, 8.0F, 4.0F),
            class_5603.method_32090(5.0F, 2.0F, 0.0F)
        );
    }

    /**
     * Needs both named children to exist in the root, which the static hook above supplies; they
     * start hidden so the shared part renders until a pose says otherwise.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void defensivemod$captureDefensiveArms(class_630 root, CallbackInfo callbackInfo) {
        defensivemod$root = root;
        defensivemod$rightArm = root.method_32086(DEFENSIVE_RIGHT_ARM);
        defensivemod$leftArm = root.method_32086(DEFENSIVE_LEFT_ARM);
        defensivemod$rightArm.field_3665 = false;
        defensivemod$leftArm.field_3665 = false;
    }

    /**
     * Runs at the tail, so the angles set here override those the target method set earlier in the
     * same call.
     */
    @Inject(method = "method_62123(Lnet/minecraft/class_10080;)V", at = @At("TAIL"))
    private void defensivemod$applyDefensivePose(class_10080 state, CallbackInfo callbackInfo) {
        DefensiveRenderStateAccess access = (DefensiveRenderStateAccess) state;
        DefenseAnimation animation = access.defensivemod$getAnimation();
        boolean useIndependentArms = defensivemod$usesIndependentArms(animation, access);
        // Visibility is switched every frame, so one part group is shown and the other hidden for
        // each state.
        field_55117.field_3665 = !useIndependentArms;
        defensivemod$rightArm.field_3665 = useIndependentArms;
        defensivemod$leftArm.field_3665 = useIndependentArms;
        if (!useIndependentArms) {
            defensivemod$applyCrossedArmPose(animation, access);
            return;
        }

        defensivemod$rightArm.field_37939 = 1.5F;
        defensivemod$leftArm.field_37939 = 1.5F;
        float progress = defensivemod$progress(animation, access);
        defensivemod$applyIndependentArmPose(state, animation, progress);
    }

    @Unique
    private void defensivemod$applyIndependentArmPose(
        class_10080 state,
        DefenseAnimation animation,
        float progress
    ) {
        // Pose helpers set only some angles (rangedPose never touches field_3674), so zeroing
        // first stops values from an earlier frame leaking in.
        defensivemod$resetIndependentArmAngles();
        if (ClientRenderProfileManager.armPose() == ClientRenderProfileManager.ArmPose.PLAYER_LIKE) {
            defensivemod$applyPlayerLikePose(animation, progress);
            return;
        }
        switch (animation) {
            case MELEE_ATTACK, HEAVY_ATTACK -> class_4896.method_29351(
                defensivemod$rightArm,
                defensivemod$leftArm,
                class_1306.field_6183,
                progress,
                state.field_53328
            );
            case SHIELD_READY, PROTECTIVE_STANCE -> defensivemod$shieldPose(false);
            case SHIELD_BLOCK, BLOCK_RECOIL, SHIELDED_RETREAT -> defensivemod$shieldPose(true);
            case BOW_AIM, BOW_RELEASE, CROSSBOW_AIM, CROSSBOW_FIRE, CROSSBOW_RELOAD -> defensivemod$rangedPose();
            default -> defensivemod$vindicatorReadyPose();
        }
    }

    @Unique
    private void defensivemod$applyPlayerLikePose(DefenseAnimation animation, float progress) {
        // swing is method_15374 of progress times pi; a value of 1 drives the right arm's
        // field_3654 to -1.25 - 1.15 = -2.40.
        float swing = class_3532.method_15374(progress * (float) Math.PI);
        switch (animation) {
            case MELEE_ATTACK, HEAVY_ATTACK -> {
                defensivemod$rightArm.field_3654 = -1.25F - swing * 1.15F;
                defensivemod$rightArm.field_3675 = -0.18F + swing * 0.32F;
                defensivemod$rightArm.field_3674 = 0.08F + swing * 0.18F;
                defensivemod$leftArm.field_3654 = -0.55F;
                defensivemod$leftArm.field_3675 = 0.12F;
            }
            case SHIELD_READY, PROTECTIVE_STANCE -> defensivemod$shieldPose(false);
            case SHIELD_BLOCK, BLOCK_RECOIL, SHIELDED_RETREAT -> defensivemod$shieldPose(true);
            case BOW_AIM, BOW_RELEASE, CROSSBOW_AIM, CROSSBOW_FIRE, CROSSBOW_RELOAD -> defensivemod$rangedPose();
            default -> {
                defensivemod$rightArm.field_3654 = -1.15F;
                defensivemod$rightArm.field_3675 = -0.16F;
                defensivemod$rightArm.field_3674 = 0.08F;
                defensivemod$leftArm.field_3654 = -0.62F;
                defensivemod$leftArm.field_3675 = 0.1F;
            }
        }
    }

    @Unique
    private void defensivemod$vindicatorReadyPose() {
        defensivemod$rightArm.field_3654 = -1.8849558F;
        defensivemod$rightArm.field_3675 = 0.15707964F;
        defensivemod$leftArm.field_3654 = 0.15F;
        defensivemod$leftArm.field_3675 = -0.15707964F;
    }

    @Unique
    private void defensivemod$shieldPose(boolean blocking) {
        defensivemod$rightArm.field_3654 = -1.3F;
        defensivemod$rightArm.field_3675 = -0.12F;
        defensivemod$leftArm.field_3654 = blocking ? -0.95F : -0.45F;
        defensivemod$leftArm.field_3675 = blocking ? 0.52F : 0.25F;
        defensivemod$leftArm.field_3674 = 0.0F;
    }

    @Unique
    private void defensivemod$rangedPose() {
        defensivemod$rightArm.field_3654 = -1.45F;
        defensivemod$rightArm.field_3675 = -0.1F;
        defensivemod$leftArm.field_3654 = -1.05F;
        defensivemod$leftArm.field_3675 = 0.55F;
    }

    @Unique
    private void defensivemod$resetIndependentArmAngles() {
        defensivemod$rightArm.field_3654 = 0.0F;
        defensivemod$rightArm.field_3675 = 0.0F;
        defensivemod$rightArm.field_3674 = 0.0F;
        defensivemod$leftArm.field_3654 = 0.0F;
        defensivemod$leftArm.field_3675 = 0.0F;
        defensivemod$leftArm.field_3674 = 0.0F;
    }

    /**
     * Shapes only the shared arms part; IDLE leaves the pose from the target method untouched.
     */
    @Unique
    private void defensivemod$applyCrossedArmPose(DefenseAnimation animation, DefensiveRenderStateAccess access) {
        if (animation == DefenseAnimation.IDLE) {
            return;
        }
        float progress = defensivemod$progress(animation, access);
        float wave = class_3532.method_15374(progress * (float) Math.PI);
        switch (animation) {
            // Each branch sets field_3654 on the shared part; only the alert group also changes
            // field_3674, so other branches keep the value the target method left there.
            case WITHDRAW, DISENGAGE, GOLEM_REGROUP, LOW_HEALTH_MOVE, RANGED_RETREAT -> field_55117.field_3654 = -0.45F;
            case SUPPORT_ACTION, ARMORY_INTERACTION, EQUIP, RETURN_EQUIPMENT, REPAIR, INSPECT_DAMAGE ->
                field_55117.field_3654 = -0.8F - wave * 0.15F;
            case CHILD_DANGER, GUARDIAN_SEARCH, REUNION, REASSURANCE, ALL_CLEAR, RALLY, LOCAL_ALARM, ALERT -> {
                field_55117.field_3654 = -0.72F - wave * 0.12F;
                field_55117.field_3674 = wave * 0.04F;
            }
            default -> field_55117.field_3654 = -0.75F;
        }
    }

    @Unique
    private float defensivemod$progress(DefenseAnimation animation, DefensiveRenderStateAccess access) {
        class_310 client = class_310.method_1551();
        // With no world loaded the start tick stands in for the time, giving a progress of 0.
        long worldTime = client.field_1687 == null ? access.defensivemod$getAnimationStartTick() : client.field_1687.method_8510();
        // A zero or negative duration returns 0 so the division never runs.
        return animation.durationTicks() <= 0 ? 0.0F : class_3532.method_15363(
            (float) (worldTime - access.defensivemod$getAnimationStartTick()) / animation.durationTicks(),
            0.0F,
            1.0F
        );
    }

    @Unique
    private boolean defensivemod$usesIndependentArms(DefenseAnimation animation, DefensiveRenderStateAccess access) {
        if (animation == DefenseAnimation.IDLE) {
            return false;
        }
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return false;
        }
        class_1297 entity = client.field_1687.method_8469(access.defensivemod$getEntityId());
        return entity instanceof class_1646 villager
            && (!villager.method_6047().method_7960() || !villager.method_6079().method_7960());
    }

    @Override
    public void defensivemod$rotateDefensiveArm(class_1306 arm, class_4587 matrices) {
        defensivemod$root.method_22703(matrices);
        // Any arm other than field_6182 selects the right arm.
        class_630 selected = arm == class_1306.field_6182 ? defensivemod$leftArm : defensivemod$rightArm;
        matrices.method_46416(selected.field_3657 / 16.0F, selected.field_3656 / 16.0F, selected.field_3655 / 16.0F);
        // The rotation is skipped when all three angles are zero; otherwise JOML's rotationZYX
        // uses field_3674, field_3675 and field_3654 as the z, y and x angles.
        if (selected.field_3654 != 0.0F || selected.field_3675 != 0.0F || selected.field_3674 != 0.0F) {
            matrices.method_22907(new Quaternionf().rotationZYX(selected.field_3674, selected.field_3675, selected.field_3654));
        }
    }
}
