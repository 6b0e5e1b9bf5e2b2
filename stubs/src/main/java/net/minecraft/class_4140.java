// Stand-in for Minecraft 1.21.4's MemoryModuleType (net.minecraft.entity.ai.brain.MemoryModuleType), written for this mod's calls.
package net.minecraft;

public final class class_4140<U> {
    public static final class_4140<class_4208> field_18438 = new class_4140<>("home");
    public static final class_4140<class_4208> field_18440 = new class_4140<>("meeting_point");
    public static final class_4140<Object> field_18445 = new class_4140<>("walk_target");
    public static final class_4140<Object> field_18446 = new class_4140<>("look_target");
    public static final class_4140<class_1309> field_18447 = new class_4140<>("interaction_target");
    public static final class_4140<class_11> field_18449 = new class_4140<>("path");
    public static final class_4140<class_1282> field_18451 = new class_4140<>("hurt_by");
    public static final class_4140<class_1309> field_18452 = new class_4140<>("hurt_by_entity");
    public static final class_4140<Long> field_19293 = new class_4140<>("cant_reach_walk_target_since");
    public static final class_4140<class_1309> field_22357 = new class_4140<>("avoid_target");
    public static final class_4140<Boolean> field_39408 = new class_4140<>("is_panicking");
    /**
     * Unlike Minecraft's memory types, these are not put in a registry and have no codec; only
     * this name backs toString.
     */
    private final String name;

    private class_4140(String name) { this.name = name; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
