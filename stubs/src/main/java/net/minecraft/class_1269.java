// Stand-in for Minecraft 1.21.4's ActionResult (net.minecraft.util.ActionResult), written for this mod's calls.
package net.minecraft;

public interface class_1269 {
    class_9860 field_5812 = new class_9860("SUCCESS");
    class_9860 field_52422 = new class_9860("SUCCESS_SERVER");
    class_9859 field_5814 = new class_9859();
    class_9861 field_5811 = new class_9861();

    record class_9860(String name) implements class_1269 {
    }

    record class_9859() implements class_1269 {
    }

    record class_9861() implements class_1269 {
    }
}
