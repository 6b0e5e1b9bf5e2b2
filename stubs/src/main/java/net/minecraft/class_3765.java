// Stand-in for Minecraft 1.21.4's Raid (net.minecraft.village.raid.Raid), written for this mod's calls.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_3765 {
    private final class_2338 center;
    private final Set<class_3763> raiders = new LinkedHashSet<>();

    public class_3765(class_2338 center) { this.center = center; }
    public class_2338 method_16495() { return center; }

    /** Active until every raider is dead. */
    public boolean method_16504() { return !method_35213().isEmpty(); }

    public Set<class_3763> method_35213() {
        // Only living raiders keep the raid active here, unlike the game's own active flag.
        raiders.removeIf(raider -> !raider.method_5805());
        return Set.copyOf(raiders);
    }

    public void addRaider(class_3763 raider) {
        raiders.add(raider);
        raider.method_16468(this);
    }
}
