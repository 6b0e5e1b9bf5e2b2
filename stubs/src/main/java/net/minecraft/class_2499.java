// Stand-in for Minecraft 1.21.4's NbtList (net.minecraft.nbt.NbtList), written for this mod's calls.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> values = new ArrayList<>();
    private byte type;

    public byte method_10711() { return 9; }
    public byte method_10601() { return type; }

    @Override
    public class_2520 get(int index) { return values.get(index); }

    @Override
    public int size() { return values.size(); }

    @Override
    public class_2520 set(int index, class_2520 element) {
        check(element);
        return values.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        check(element);
        values.add(index, element);
    }

    /**
     * Emptying the list keeps its element type here, whereas Minecraft's list forgets it, so tags
     * of another type stay rejected.
     */
    @Override
    public class_2520 remove(int index) { return values.remove(index); }

    private void check(class_2520 element) {
        if (type == 0) type = element.method_10711();
        else if (type != element.method_10711()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + element.method_10711() + " to list of " + type);
        }
    }

    public class_2487 method_10602(int index) {
        return index >= 0 && index < size() && get(index) instanceof class_2487 c ? c : new class_2487();
    }

    public String method_10608(int index) {
        if (index < 0 || index >= size()) return "";
        class_2520 e = get(index);
        return e instanceof class_2519 s ? s.value() : e.toString();
    }

    public class_2499 method_10612() {
        class_2499 copy = new class_2499();
        for (class_2520 e : values) copy.add(e.method_10707());
        return copy;
    }

    @Override
    public class_2520 method_10707() { return method_10612(); }

    @Override
    public String toString() { return values.toString().replace(", ", ","); }
}
