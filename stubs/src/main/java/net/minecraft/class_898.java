// Stand-in for Minecraft 1.21.4's EntityRenderDispatcher (net.minecraft.client.render.entity.EntityRenderDispatcher), written for this mod's calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;

public class class_898 {
    private static final Map<class_1299<?>, class_5617<?>> FACTORIES = new LinkedHashMap<>();

    static { FACTORIES.put(class_1299.field_6077, (class_5617<class_1646>) class_963::new); }

    private final class_759 heldItemRenderer = new class_759();
    private final class_10197 equipmentRenderer = new class_10197();
    private Map<class_1299<?>, class_897<?, ?>> renderers = Map.of();

    public class_759 method_43336() { return heldItemRenderer; }

    public class_10197 equipmentRenderer() { return equipmentRenderer; }

    /** Bakes the model layers (vanilla + EntityModelLayerRegistry) and builds every renderer, firing
     *  LivingEntityFeatureRendererRegistrationCallback for the living ones (what a resource reload does in the game). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void reload() {
        Map<class_5601, class_5607> layers = new LinkedHashMap<>();
        layers.put(class_963.VILLAGER_LAYER, class_5607.method_32110(class_620.method_32064(), 64, 64));
        EntityModelLayerRegistry.getProviders().forEach((layer, provider) -> layers.put(layer, provider.createModelData()));
        class_5617.class_5618 context = new class_5617.class_5618(this, Map.copyOf(layers));
        Map<class_1299<?>, class_897<?, ?>> built = new LinkedHashMap<>();
        FACTORIES.forEach((type, factory) -> {
            class_897<?, ?> renderer = factory.create(context);
            if (renderer instanceof class_922 living) {
                LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers(
                        (class_1299) type, living, feature -> living.method_4046((class_3887) feature), context);
            }
            built.put(type, renderer);
        });
        renderers = built;
    }

    @SuppressWarnings("unchecked")
    public <E extends class_1297> class_897<? super E, ?> method_3953(E entity) {
        return (class_897<? super E, ?>) renderers.get(entity.method_5864());
    }

    /** Stand-in: renders one entity with its renderer; returns the filled render state, or null when none renders it. */
    public <E extends class_1297> class_10017 render(E entity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_897<? super E, ?> renderer = method_3953(entity);
        return renderer == null ? null : renderer.render(entity, tickDelta, matrices, vertexConsumers, light);
    }
}
