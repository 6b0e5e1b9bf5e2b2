// Stand-in for Minecraft 1.21.4's EquipmentSlot (net.minecraft.entity.EquipmentSlot), written for this mod's calls.
package net.minecraft;

public enum class_1304 {
    field_6173("mainhand"),
    field_6171("offhand"),
    field_6166("feet"),
    field_6172("legs"),
    field_6174("chest"),
    /**
     * The game's enum also has a body slot after head, which this stub leaves out.
     */
    field_6169("head");

    private final String name;

    class_1304(String name) { this.name = name; }

    public String method_5923() { return name; }

    public boolean method_46643() { return ordinal() >= 2; }

    public static class_1304 method_5924(String name) {
        for (class_1304 slot : values()) {
            if (slot.name.equals(name)) return slot;
        }
        throw new IllegalArgumentException("Invalid slot '" + name + "'");
    }
}
