// Stand-in for Minecraft 1.21.4's ComponentType (net.minecraft.component.ComponentType), written for this mod's calls;
// it carries its own NBT encoding (null encoder: not saved).
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class class_9331<T> {
    final class_2960 id;
    final Function<T, class_2520> encoder;
    final BiFunction<class_2520, class_7225.class_7874, T> decoder;

    class_9331(class_2960 id, Function<T, class_2520> encoder, BiFunction<class_2520, class_7225.class_7874, T> decoder) {
        this.id = id;
        this.encoder = encoder;
        this.decoder = decoder;
    }

    @SuppressWarnings("unchecked")
    class_2520 encode(Object value) { return encoder.apply((T) value); }

    @Override
    public String toString() { return id.toString(); }
}
