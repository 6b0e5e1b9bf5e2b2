// Stand-in for Minecraft 1.21.4's EquipmentRenderer (net.minecraft.client.render.entity.equipment.EquipmentRenderer), written for this mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_10197 {
    /** Stand-in: one line per armour piece drawn, e.g.
     *  "minecraft:iron_chestplate humanoid minecraft:textures/entity/equipment/humanoid/iron.png parts=[body]". */
    public final List<String> calls = new ArrayList<>();

    public void method_64077(class_10186.class_10190 layerType, class_2960 assetId, class_3879 model, class_1799 stack,
                             class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (stack.method_7960()) { return; }
        String texture = assetId.method_12836() + ":textures/entity/equipment/" + layerType + "/" + assetId.method_12832() + ".png";
        calls.add(class_759.itemId(stack) + " " + layerType + " " + texture + " parts=" + model.visibleParts());
    }
}
