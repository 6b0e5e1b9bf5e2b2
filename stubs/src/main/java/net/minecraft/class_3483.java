// Stand-in for Minecraft 1.21.4's EntityTypeTags (net.minecraft.registry.tag.EntityTypeTags), written for this mod's calls.
package net.minecraft;

public final class class_3483 {
    public static final class_6862<class_1299<?>> field_48291 = class_6862.method_40092(class_7924.field_41266, class_2960.method_60656("undead"));

    private class_3483() {}
}
