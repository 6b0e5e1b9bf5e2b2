// Stand-in for Minecraft 1.21.4's Angerable (net.minecraft.entity.mob.Angerable), written for this mod's calls.
package net.minecraft;

import java.util.UUID;

public interface class_5354 {
    UUID method_29508();

    void method_29513(UUID angryAt);

    void method_29509();

    class_1309 method_5968();

    void method_5980(class_1309 target);
}
