// Stand-in for Minecraft 1.21.4's ModelTransformationMode (net.minecraft.item.ModelTransformationMode), written for this mod's calls.
package net.minecraft;

public enum class_811 {
    field_4315, field_4323, field_4320, field_4318;

    private static final String[] NAMES = {"none", "thirdperson_lefthand", "thirdperson_righthand", "ground"};

    @Override
    public String toString() { return NAMES[ordinal()]; }
}
