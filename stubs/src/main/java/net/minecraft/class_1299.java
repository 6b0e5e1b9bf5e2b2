// Stand-in for Minecraft 1.21.4's EntityType (net.minecraft.entity.EntityType), written for this mod's calls.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1646> field_6077 = register("villager", class_1646::new, 0.6F, 1.95F);
    public static final class_1299<class_1439> field_6147 = register("iron_golem", class_1439::new, 1.4F, 2.7F);
    public static final class_1299<class_1642> field_6051 = register("zombie", class_1642::new, 0.6F, 1.95F);
    public static final class_1299<class_1604> field_6105 = register("pillager", class_1604::new, 0.6F, 1.95F);
    public static final class_1299<class_1657> field_6097 = register("player", null, 0.6F, 1.8F);
    public static final class_1299<class_1667> field_6122 = register("arrow", class_1667::new, 0.5F, 0.5F);
    public static final class_1299<class_1686> field_6045 = register("potion", class_1686::new, 0.25F, 0.25F);
    public static final class_1299<class_1542> field_6052 = register("item", class_1542::new, 0.25F, 0.25F);

    static {
        class_5135.register(field_6077, class_1646.method_26955().method_26866());
        class_5135.register(field_6147, class_1439.method_26994().method_26866());
        class_5135.register(field_6051, class_1642.method_26940().method_26866());
        class_5135.register(field_6105, class_1604.method_26919().method_26866());
        class_5135.register(field_6097, class_1657.method_26956().method_26866());
    }

    private final class_4049<T> factory;
    private final float width;
    private final float height;

    private class_1299(class_4049<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends class_1297> class_1299<T> register(String id, class_4049<T> factory, float width, float height) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60654(id), new class_1299<>(factory, width, height));
    }

    /**
     * Takes only the world, whereas the game's create also takes a spawn reason and gives null for
     * a type not enabled in the world's features.
     */
    public T method_5883(class_1937 world) { return factory == null ? null : factory.create(this, world); }
    public float method_17685() { return width; }
    public float method_17686() { return height; }

    public boolean method_20210(class_6862<class_1299<?>> tag) {
        return class_7923.field_41177.method_10223(class_7923.field_41177.method_10221(this))
                .map(entry -> entry.method_40220(tag)).orElse(false);
    }

    @Override
    public String toString() { return String.valueOf(class_7923.field_41177.method_10221(this)); }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
