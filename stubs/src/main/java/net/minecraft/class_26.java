// Stand-in for Minecraft 1.21.4's PersistentStateManager (net.minecraft.world.PersistentStateManager), written for this mod's calls.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private final Path directory;
    private final class_7225.class_7874 registries;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path directory, class_7225.class_7874 registries) {
        this.directory = directory;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        class_18 existing = loaded.get(id);
        if (existing != null) { return (T) existing; }
        Path file = directory.resolve(id + ".dat");
        T state;
        // A failed read throws here; Minecraft logs the error and creates a fresh state instead.
        try {
            state = Files.exists(file)
                    ? type.deserializer().apply(class_2507.method_30613(file).method_10562("data"), registries)
                    : type.constructor().get();
        } catch (IOException exception) { throw new UncheckedIOException(exception); }
        loaded.put(id, state);
        return state;
    }

    /** Writes every dirty state to data/<id>.dat. */
    public void method_17916() {
        try {
            Files.createDirectories(directory);
            for (Map.Entry<String, class_18> entry : loaded.entrySet()) {
                if (entry.getValue().method_79()) {
                    class_2487 root = new class_2487();
                    // No data version is written beside the data tag, unlike Minecraft.
                    root.method_10566("data", entry.getValue().method_75(new class_2487(), registries));
                    class_2507.method_30613(root, directory.resolve(entry.getKey() + ".dat"));
                    entry.getValue().method_78(false);
                }
            }
        } catch (IOException exception) { throw new UncheckedIOException(exception); }
    }
}
