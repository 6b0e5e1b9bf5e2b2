// Stand-in for Minecraft 1.21.4's DefaultAttributeContainer (net.minecraft.entity.attribute.DefaultAttributeContainer),
// written for this mod's calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_5132 {
    private final Map<class_6880<class_1320>, Double> baseValues;

    private class_5132(Map<class_6880<class_1320>, Double> baseValues) { this.baseValues = Map.copyOf(baseValues); }

    public static class_5133 method_26861() { return new class_5133(); }

    public boolean method_27310(class_6880<class_1320> attribute) { return baseValues.containsKey(attribute); }

    public double method_26864(class_6880<class_1320> attribute) {
        Double value = baseValues.get(attribute);
        if (value == null) throw new IllegalArgumentException("Can't find attribute " + attribute.method_55840());
        return value;
    }

    public static final class class_5133 {
        private final Map<class_6880<class_1320>, Double> values = new LinkedHashMap<>();

        public class_5133 method_26868(class_6880<class_1320> attribute, double base) {
            // Stores the base clamped to the attribute's range, unlike the game, which keeps the
            // raw base and clamps only the computed value.
            values.put(attribute, attribute.comp_349().method_6165(base));
            return this;
        }

        public class_5133 method_26867(class_6880<class_1320> attribute) { return method_26868(attribute, attribute.comp_349().method_6169()); }

        public class_5132 method_26866() { return new class_5132(values); }
    }
}
