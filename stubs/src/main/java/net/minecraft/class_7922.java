// Stand-in for Minecraft 1.21.4's DefaultedRegistry (net.minecraft.registry.DefaultedRegistry), written for this mod's calls.
package net.minecraft;

public class class_7922<T> extends class_2378<T> {
    private final class_2960 defaultId;

    public class_7922(String defaultId, class_5321<? extends class_2378<T>> key) {
        super(key);
        this.defaultId = class_2960.method_60654(defaultId);
    }

    @Override
    public class_2960 method_10221(T value) {
        class_2960 id = super.method_10221(value);
        return id == null ? defaultId : id;
    }

    @Override
    public T method_63535(class_2960 id) {
        T value = super.method_63535(id);
        return value == null ? super.method_63535(defaultId) : value;
    }
}
