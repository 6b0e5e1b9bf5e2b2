// Stand-in for Minecraft 1.21.4's PassiveEntity (net.minecraft.entity.passive.PassiveEntity), written for this mod's calls.
package net.minecraft;

public abstract class class_1296 extends class_1308 {
    protected int breedingAge;

    protected class_1296(class_1299<? extends class_1296> type, class_1937 world) { super(type, world); }

    @Override
    public boolean method_6109() { return breedingAge < 0; }
    public void method_7217(boolean baby) { method_5614(baby ? -24000 : 0); }
    /**
     * Only stores the age, while PassiveEntity also updates its tracked baby flag.
     */
    public void method_5614(int age) { breedingAge = age; }

    @Override
    public void method_5773() {
        super.method_5773();
        if (breedingAge < 0) { breedingAge++; }
    }
}
