// Stand-in for Minecraft 1.21.4's NbtCompound (net.minecraft.nbt.NbtCompound), written for this mod's calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

public final class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new HashMap<>();

    public byte method_10711() { return 10; }

    public class_2520 method_10566(String key, class_2520 element) { return entries.put(key, element); }
    public void method_10556(String key, boolean value) { entries.put(key, new class_2481((byte) (value ? 1 : 0))); }
    public void method_10569(String key, int value) { entries.put(key, new class_2497(value)); }
    public void method_10544(String key, long value) { entries.put(key, new class_2503(value)); }
    public void method_10549(String key, double value) { entries.put(key, new class_2489(value)); }
    public void method_10582(String key, String value) { entries.put(key, new class_2519(value)); }
    public void method_10564(String key, long[] value) { entries.put(key, new class_2501(value)); }
    public void method_25927(String key, UUID value) { entries.put(key, class_2512.method_25929(value)); }

    public class_2520 method_10580(String key) { return entries.get(key); }
    public byte method_10540(String key) { class_2520 e = entries.get(key); return e == null ? 0 : e.method_10711(); }

    public boolean method_10573(String key, int type) {
        int actual = method_10540(key);
        return actual == type || type == 99 && actual >= 1 && actual <= 6;
    }

    public boolean method_25928(String key) {
        return entries.get(key) instanceof class_2495 a && a.method_10588().length == 4;
    }

    private Number number(String key) { return entries.get(key) instanceof class_2514 n ? n.method_10702() : 0; }

    public boolean method_10577(String key) { return number(key).byteValue() != 0; }
    public int method_10550(String key) { return number(key).intValue(); }
    public long method_10537(String key) { return number(key).longValue(); }
    public double method_10574(String key) { return number(key).doubleValue(); }
    public String method_10558(String key) { return entries.get(key) instanceof class_2519 s ? s.value() : ""; }
    public class_2487 method_10562(String key) { return entries.get(key) instanceof class_2487 c ? c : new class_2487(); }
    public long[] method_10565(String key) { return entries.get(key) instanceof class_2501 a ? a.method_10615() : new long[0]; }
    public UUID method_25926(String key) { return class_2512.method_25930(entries.get(key)); }

    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.method_10601() == type)) return list;
        return new class_2499();
    }

    public void method_10551(String key) { entries.remove(key); }
    public Set<String> method_10541() { return entries.keySet(); }
    public boolean method_33133() { return entries.isEmpty(); }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.method_10707()));
        return copy;
    }

    @Override
    public class_2520 method_10707() { return method_10553(); }

    @Override
    public boolean equals(Object o) { return o == this || o instanceof class_2487 c && entries.equals(c.entries); }

    @Override
    public int hashCode() { return entries.hashCode(); }

    @Override
    public String toString() {
        return new TreeMap<>(entries).entrySet().stream().map(e -> e.getKey() + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
