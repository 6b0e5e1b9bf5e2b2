// Stand-in for Minecraft 1.21.4's AttributeModifiersComponent (net.minecraft.component.type.AttributeModifiersComponent),
// written for this mod's calls; entries name an EquipmentSlot instead of an AttributeModifierSlot.
package net.minecraft;

import java.util.List;

public record class_9285(List<class_9285.class_9287> comp_2393) {
    public static final class_9285 field_49326 = new class_9285(List.of());

    public record class_9287(class_6880<class_1320> comp_2395, class_1322 comp_2396, class_1304 comp_2397) {
    }
}
