/*
 * Draws armor worn by a villager using the two VillagerDefenseArmorModel layers. method_4199 skips
 * when field_53333 or field_53457 is set, resolves the villager from the entity id in the render
 * state, copies pose fields into a new class_10087 through armorState, and calls renderArmor for
 * four slots. renderArmor checks the stack's field_54196 component, picks and poses a model, hides
 * the parts the slot does not use, and hands the model to equipmentRenderer.
 */
package com.example.defmod.client.render;

import com.example.defmod.client.DefensiveRenderStateAccess;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10080;
import net.minecraft.class_10087;
import net.minecraft.class_10186;
import net.minecraft.class_10192;
import net.minecraft.class_10197;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_620;
import net.minecraft.class_9334;
import net.minecraft.class_963;

@Environment(EnvType.CLIENT)
public final class VillagerArmorFeatureRenderer extends class_3887<class_10080, class_620> {
    /**
     * innerModel serves only slot field_6172; outerModel serves every other slot.
     */
    private final VillagerDefenseArmorModel innerModel;
    private final VillagerDefenseArmorModel outerModel;
    private final class_10197 equipmentRenderer;

    public VillagerArmorFeatureRenderer(class_963 renderer, class_5617.class_5618 context) {
        super(renderer);
        innerModel = new VillagerDefenseArmorModel(context.method_32167(DefensiveModelLayers.VILLAGER_INNER_ARMOR));
        outerModel = new VillagerDefenseArmorModel(context.method_32167(DefensiveModelLayers.VILLAGER_OUTER_ARMOR));
        equipmentRenderer = context.method_64072();
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, class_10080 state, float limbAngle, float limbDistance) {
        if (state.field_53333 || state.field_53457) return;
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;
        class_1297 entity = client.field_1687.method_8469(((DefensiveRenderStateAccess) state).defensivemod$getEntityId());
        if (!(entity instanceof class_1646 villager)) return;

        // Built once per frame and shared by all four slot calls; renderArmor re-poses the chosen
        // model from it each time.
        class_10087 armorState = armorState(state);
        // Each slot is drawn separately, in the order listed here; renderArmor skips a stack that
        // lacks a matching component.
        renderArmor(matrices, vertexConsumers, light, armorState, villager.method_6118(class_1304.field_6174), class_1304.field_6174);
        renderArmor(matrices, vertexConsumers, light, armorState, villager.method_6118(class_1304.field_6172), class_1304.field_6172);
        renderArmor(matrices, vertexConsumers, light, armorState, villager.method_6118(class_1304.field_6166), class_1304.field_6166);
        renderArmor(matrices, vertexConsumers, light, armorState, villager.method_6118(class_1304.field_6169), class_1304.field_6169);
    }

    private void renderArmor(class_4587 matrices, class_4597 vertexConsumers, int light, class_10087 state, class_1799 stack, class_1304 slot) {
        class_10192 equippable = stack.method_57824(class_9334.field_54196);
        // The stack must name this exact slot. For example, an item whose component says
        // field_6169 but that sits in field_6174 is not drawn. An empty comp_3176 also skips the
        // stack, so orElseThrow below always finds a value.
        if (equippable == null || equippable.comp_3174() != slot || equippable.comp_3176().isEmpty()) return;
        VillagerDefenseArmorModel model = slot == class_1304.field_6172 ? innerModel : outerModel;
        // Posing from the copied state also runs fitToVillagerSilhouette; setVisible then narrows
        // which parts show.
        model.method_17087(state);
        setVisible(model, slot);
        // field_6172 uses field_54126 and every other slot uses field_54125, matching the
        // inner/outer model choice above.
        equipmentRenderer.method_64077(
                slot == class_1304.field_6172 ? class_10186.class_10190.field_54126 : class_10186.class_10190.field_54125,
                equippable.comp_3176().orElseThrow(), model, stack, matrices, vertexConsumers, light);
    }

    private static void setVisible(class_572<class_10087> model, class_1304 slot) {
        // Every part is hidden first with method_2805(false), so only the parts turned on below
        // show. A slot not listed draws nothing.
        model.method_2805(false);
        switch (slot) {
            case field_6169 -> {
                model.field_3398.field_3665 = true;
                model.field_3394.field_3665 = true;
            }
            case field_6174 -> model.field_3391.field_3665 = true;
            case field_6172 -> {
                model.field_3392.field_3665 = true;
                model.field_3397.field_3665 = true;
            }
            // Turns on the same two parts as field_6172, but through outerModel and field_54125
            // instead of innerModel.
            case field_6166 -> {
                model.field_3392.field_3665 = true;
                model.field_3397.field_3665 = true;
            }
            default -> {
            }
        }
    }

    /**
     * Copies only the listed fields from the villager state; every other field of the new
     * class_10087 keeps whatever its constructor sets.
     */
    private static class_10087 armorState(class_10080 source) {
        class_10087 state = new class_10087();
        state.field_53328 = source.field_53328;
        state.field_53446 = source.field_53446;
        state.field_53447 = source.field_53447;
        state.field_53448 = source.field_53448;
        state.field_53450 = source.field_53450;
        state.field_53451 = source.field_53451;
        state.field_53453 = source.field_53453;
        state.field_53454 = source.field_53454;
        state.field_53457 = source.field_53457;
        state.field_53334 = source.field_53334;
        state.field_53636 = source.field_53606;
        return state;
    }
}
