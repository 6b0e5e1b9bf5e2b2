// Stand-in for Minecraft 1.21.4's EquipmentModel (net.minecraft.item.equipment.EquipmentModel), written for this mod's calls.
package net.minecraft;

public final class class_10186 {
    public enum class_10190 {
        field_54125, field_54126;

        @Override
        public String toString() { return this == field_54125 ? "humanoid" : "humanoid_leggings"; }
    }
}
