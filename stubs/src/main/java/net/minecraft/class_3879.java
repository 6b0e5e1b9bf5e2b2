// Stand-in for Minecraft 1.21.4's Model (net.minecraft.client.model.Model), written for this mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class class_3879 {
    protected final class_630 root;

    protected class_3879(class_630 root) { this.root = root; }

    public class_630 method_63512() { return root; }

    public final void method_63514() { root.traverse().forEach(class_630::method_41923); }

    /** Names of the parts that would be drawn (visible, under visible parents), e.g. "head", "head/hat". */
    public List<String> visibleParts() {
        List<String> names = new ArrayList<>();
        collectVisible(root, "", names);
        return names;
    }

    private static void collectVisible(class_630 part, String prefix, List<String> names) {
        for (Map.Entry<String, class_630> child : part.children().entrySet()) {
            if (child.getValue().field_3665) {
                String name = prefix + child.getKey();
                names.add(name);
                collectVisible(child.getValue(), name + "/", names);
            }
        }
    }
}
