// Stand-in for Minecraft 1.21.4's MutableText (net.minecraft.text.MutableText), written for this mod's calls.
// getString() resolves translation keys through every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class class_5250 implements class_2561 {
    private static Map<String, String> language;
    private final String literal;
    private final String key;
    private final Object[] args;

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        return literal != null ? literal : translate();
    }

    private String translate() {
        String pattern = lang().get(key);
        if (pattern == null) return key;
        Object[] values = Arrays.stream(args).map(a -> a instanceof class_2561 t ? t.getString() : a).toArray();
        try {
            // Any Java format specifier is accepted here; Minecraft's own parser takes only %s,
            // %n$s and %%, and on a bad pattern shows the pattern itself rather than the key.
            return String.format(Locale.ROOT, pattern, values);
        } catch (IllegalFormatException e) {
            return key;
        }
    }

    static synchronized Map<String, String> lang() {
        if (language == null) {
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<class_2960, URL> file : class_2960.findResources("assets", "lang/en_us.json")) {
                try (Reader reader = new InputStreamReader(file.getValue().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    json.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            language = map;
        }
        return language;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 t && Objects.equals(t.literal, literal) && Objects.equals(t.key, key)
                && Arrays.deepEquals(t.args, args);
    }

    @Override
    public int hashCode() { return Objects.hash(literal, key, Arrays.deepHashCode(args)); }

    @Override
    public String toString() { return getString(); }
}
