// Stand-in for Minecraft 1.21.4's Registry (net.minecraft.registry.Registry) with its simple implementation, written for
// this mod's calls. Tags are read from every data/<namespace>/tags/<registry path>/<path>.json on the class path.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class class_2378<T> implements class_7225<T>, Iterable<T> {
    static final Map<class_5321<?>, class_2378<?>> ALL = new ConcurrentHashMap<>();
    /** Vanilla tags from Minecraft's own data pack, flattened. */
    private static final Map<String, List<String>> VANILLA_TAGS = Map.of("entity_type/minecraft:undead", List.of("zombie", "husk",
            "drowned", "zombie_villager", "zombified_piglin", "zoglin", "zombie_horse", "skeleton", "stray", "wither_skeleton", "bogged",
            "skeleton_horse", "wither", "phantom"));
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();
    private final Map<class_2960, Set<class_2960>> tags = new HashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) {
        this.key = key;
        ALL.put(key, this);
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        registry.add(id, entry);
        return entry;
    }

    public static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T entry) {
        return method_10230(registry, key.method_29177(), entry);
    }

    public static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T entry) {
        return registry.add(id, entry);
    }

    /**
     * Entries can be added at any time here, whereas Minecraft freezes its registries after
     * startup and then throws on any further registration.
     */
    synchronized class_6880.class_6883<T> add(class_2960 id, T value) {
        if (byId.containsKey(id) || byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate entry " + id + " to registry " + key.method_29177());
        }
        class_6880.class_6883<T> ref = new class_6880.class_6883<>(this, class_5321.method_29179(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        if (value instanceof class_1747 blockItem) class_1792.field_8003.put(blockItem.method_7711(), blockItem);
        return ref;
    }

    public class_2960 method_10221(T value) {
        class_7923.bootstrap();
        class_6880.class_6883<T> ref = byValue.get(value);
        return ref == null ? null : ref.method_40237().method_29177();
    }

    public T method_63535(class_2960 id) {
        return method_10223(id).map(class_6880.class_6883::comp_349).orElse(null);
    }

    public Optional<class_6880.class_6883<T>> method_10223(class_2960 id) {
        class_7923.bootstrap();
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> entryKey) {
        return entryKey.method_41185().equals(key.method_29177()) ? method_10223(entryKey.method_29177()) : Optional.empty();
    }

    public class_6880<T> method_47983(T value) {
        class_7923.bootstrap();
        class_6880.class_6883<T> ref = byValue.get(value);
        if (ref == null) throw new IllegalStateException("Unregistered entry in " + key.method_29177() + ": " + value);
        return ref;
    }

    @Override
    public Iterator<T> iterator() {
        class_7923.bootstrap();
        return byId.values().stream().map(class_6880.class_6883::comp_349).toList().iterator();
    }

    boolean isIn(class_2960 entryId, class_6862<T> tag) { return tag.comp_326().equals(key) && tagMembers(tag.comp_327()).contains(entryId); }

    /**
     * Tags are built lazily on first query from the fixed VANILLA_TAGS table plus class-path JSON
     * files, then cached, unlike Minecraft, which binds tags from loaded data packs.
     */
    private synchronized Set<class_2960> tagMembers(class_2960 tagId) {
        Set<class_2960> members = tags.get(tagId);
        if (members != null) return members;
        tags.put(tagId, members = new HashSet<>());
        String registryPath = key.method_29177().method_12832();
        for (String id : VANILLA_TAGS.getOrDefault(registryPath + "/" + tagId, List.of())) members.add(class_2960.method_60654(id));
        String file = "data/" + tagId.method_12836() + "/tags/" + registryPath + "/" + tagId.method_12832() + ".json";
        try {
            for (URL url : Collections.list(class_2960.loader().getResources(file))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    // Entries from every matching file are merged and the replace flag is ignored,
                    // unlike Minecraft, where replace true discards lower packs' entries and a
                    // missing required entry fails the tag.
                    for (JsonElement value : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                        String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                        if (id.startsWith("#")) members.addAll(tagMembers(class_2960.method_60654(id.substring(1))));
                        else members.add(class_2960.method_60654(id));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read tag " + tagId + " of " + key.method_29177(), e);
        }
        return members;
    }

    @Override
    public String toString() { return "Registry[" + key.method_29177() + "]"; }
}
