// Stand-in for Fabric Loader's FabricLoaderImpl (net.fabricmc.loader.impl.FabricLoaderImpl): mods are the fabric.mod.json files on the class path.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    /**
     * These ids always count as loaded here; Fabric finds them among the mods it discovers.
     */
    private static final Set<String> BUILT_IN = Set.of("minecraft", "java", "fabricloader", "fabric-api");

    private final Set<String> invokedKeys = Collections.synchronizedSet(new HashSet<>());
    private volatile Path gameDir = Path.of(System.getProperty("fabric.gameDir", "")).toAbsolutePath();
    private List<JsonObject> mods;

    private FabricLoaderImpl() {
    }

    public synchronized List<JsonObject> modJsons() {
        if (mods == null) {
            List<JsonObject> found = new ArrayList<>();
            try {
                // Only fabric.mod.json files on the system class path count; Fabric also scans the
                // mods folder.
                for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        found.add(JsonParser.parseReader(reader).getAsJsonObject());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            mods = List.copyOf(found);
        }
        return mods;
    }

    /** "client" (default: the stand-in runs client and integrated server together) or "server", from -Dfabric.side. */
    public String side() {
        return System.getProperty("fabric.side", "client");
    }

    public void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    @Override
    public boolean isModLoaded(String id) {
        return BUILT_IN.contains(id) || modJsons().stream().anyMatch(mod -> mod.has("id") && mod.get("id").getAsString().equals(id));
    }

    /** Instantiates and hands over the entrypoints under key; a key is only invoked once per JVM. */
    public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<? super T> consumer) {
        if (!invokedKeys.add(key)) return;
        for (JsonObject mod : modJsons()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                // Only a class name is used: Fabric's adapter field and Class::member references
                // are not handled, and an accessible no-argument constructor is required.
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                try {
                    Class<?> cls = Class.forName(name, true, ClassLoader.getSystemClassLoader());
                    consumer.accept(type.cast(cls.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Could not create entrypoint " + name + " for " + key, e);
                }
            }
        }
    }
}
