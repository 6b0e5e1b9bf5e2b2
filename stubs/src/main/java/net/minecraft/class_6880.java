// Stand-in for Minecraft 1.21.4's RegistryEntry (net.minecraft.registry.entry.RegistryEntry), written for this mod's calls.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    boolean method_40220(class_6862<T> tag);

    String method_55840();

    final class class_6883<T> implements class_6880<T> {
        private final class_2378<T> registry;
        private final class_5321<T> key;
        private final T value;

        class_6883(class_2378<T> registry, class_5321<T> key, T value) {
            this.registry = registry;
            this.key = key;
            this.value = value;
        }

        public T comp_349() { return value; }
        public class_5321<T> method_40237() { return key; }
        public String method_55840() { return key.method_29177().toString(); }
        /**
         * Asks the registry on each call, whereas the game's reference checks tags bound onto it.
         */
        public boolean method_40220(class_6862<T> tag) { return registry.isIn(key.method_29177(), tag); }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
