// Stand-in for Minecraft 1.21.4's ScreenHandlerType (net.minecraft.screen.ScreenHandlerType), written for this mod's calls.
package net.minecraft;

public final class class_3917<T extends class_1703> {
    public static final class_3917<class_1707> field_17326 = new class_3917<>("generic_9x3");
    private final String name;

    private class_3917(String name) { this.name = name; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
