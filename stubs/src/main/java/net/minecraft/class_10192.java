// Stand-in for Minecraft 1.21.4's EquippableComponent (net.minecraft.component.type.EquippableComponent), written for this
// mod's calls: the slot and the armour asset id.
package net.minecraft;

import java.util.Optional;

public record class_10192(class_1304 comp_3174, Optional<class_2960> comp_3176) {
}
