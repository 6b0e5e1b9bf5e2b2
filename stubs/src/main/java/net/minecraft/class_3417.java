// Stand-in for Minecraft 1.21.4's SoundEvents (net.minecraft.sound.SoundEvents), written for this mod's calls.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14600 = register("entity.arrow.shoot");
    public static final class_3414 field_14910 = register("entity.splash_potion.throw");
    public static final class_3414 field_15015 = register("block.bell.use");

    private class_3417() {}

    private static class_3414 register(String id) {
        class_2960 key = class_2960.method_60656(id);
        return class_2378.method_10230(class_7923.field_41172, key, class_3414.method_47908(key));
    }
}
