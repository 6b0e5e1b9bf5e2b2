// Stand-in for Minecraft 1.21.4's EntityRendererFactory (net.minecraft.client.render.entity.EntityRendererFactory), written for this mod's calls.
package net.minecraft;

import java.util.Map;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T, ?> create(class_5618 context);

    class class_5618 {
        private final class_898 dispatcher;
        private final Map<class_5601, class_5607> modelLayers;

        public class_5618(class_898 dispatcher, Map<class_5601, class_5607> modelLayers) {
            this.dispatcher = dispatcher;
            this.modelLayers = modelLayers;
        }

        public class_898 method_32166() { return dispatcher; }

        /** Bakes a fresh part tree for a registered model layer. */
        public class_630 method_32167(class_5601 layer) {
            class_5607 data = modelLayers.get(layer);
            if (data == null) { throw new IllegalArgumentException("No model for layer " + layer); }
            return data.method_32109();
        }

        public class_759 method_43338() { return dispatcher.method_43336(); }

        public class_10197 method_64072() { return dispatcher.equipmentRenderer(); }
    }
}
