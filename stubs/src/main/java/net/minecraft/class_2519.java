// Stand-in for Minecraft 1.21.4's NbtString (net.minecraft.nbt.NbtString), written for this mod's calls.
package net.minecraft;

public record class_2519(String value) implements class_2520 {
    public class_2519 {
        java.util.Objects.requireNonNull(value, "Null string not allowed");
    }

    public static class_2519 method_23256(String value) { return new class_2519(value); }
    public byte method_10711() { return 8; }
    public String method_10714() { return value; }
    public String toString() { return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }
}
