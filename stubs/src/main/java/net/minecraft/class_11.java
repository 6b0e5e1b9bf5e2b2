// Stand-in for Minecraft 1.21.4's Path (net.minecraft.entity.ai.pathing.Path), written for this mod's calls.
package net.minecraft;

public class class_11 {
    private final class_243 end;
    private final class_2338 target;
    private final boolean reachesTarget;

    public class_11(class_243 end, class_2338 target, boolean reachesTarget) {
        this.end = end;
        this.target = target;
        this.reachesTarget = reachesTarget;
    }

    public boolean method_21655() { return reachesTarget; }

    /** Manhattan distance from the path's last point to the target block. */
    public float method_21656() {
        class_2338 last = class_2338.method_49638(end);
        return Math.abs(last.method_10263() - target.method_10263()) + Math.abs(last.method_10264() - target.method_10264())
                + Math.abs(last.method_10260() - target.method_10260());
    }

}
