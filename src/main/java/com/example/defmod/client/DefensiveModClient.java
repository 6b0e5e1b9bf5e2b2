/*
 * Sets up client-side rendering at startup. ClientNetworking, ClientRenderProfileManager and
 * DefensiveModelLayers are initialized first. A listener is then registered on the living-entity
 * feature renderer event. It adds VillagerArmorFeatureRenderer and DefensiveArmsFeatureRenderer,
 * only for entity type class_1299.field_6077 and only when its renderer is a class_963.
 */
package com.example.defmod.client;

import com.example.defmod.client.render.ClientRenderProfileManager;
import com.example.defmod.client.render.DefensiveArmsFeatureRenderer;
import com.example.defmod.client.render.DefensiveModelLayers;
import com.example.defmod.client.render.VillagerArmorFeatureRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_1299;
import net.minecraft.class_963;

@Environment(EnvType.CLIENT)
public class DefensiveModClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientNetworking.initialize();
        ClientRenderProfileManager.initialize();
        DefensiveModelLayers.initialize();
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((type, entityRenderer, registrationHelper, context) -> {
            // The pattern match both filters and binds renderer, so both features get the
            // class_963 they are built for. Other types or renderer classes get no extra features.
            if (type == class_1299.field_6077 && entityRenderer instanceof class_963 renderer) {
                registrationHelper.register(new VillagerArmorFeatureRenderer(renderer, context));
                // Added after the armor feature. It takes a value derived from the context through
                // method_32166().method_43336(), not the context itself.
                registrationHelper.register(new DefensiveArmsFeatureRenderer(
                    renderer,
                    context.method_32166().method_43336()
                ));
            }
        });
    }
}
