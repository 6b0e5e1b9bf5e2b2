// Stand-in for Minecraft 1.21.4's EntityNavigation (net.minecraft.entity.ai.pathing.EntityNavigation), written for this mod's calls.
package net.minecraft;

/** Straight-line navigation: each tick the mob steps speed * movement speed * 0.6 blocks toward its goal. */
public class class_1408 {
    private final class_1308 mob;
    private class_243 destination;
    private class_1297 targetEntity;
    private double speed;
    private class_11 path;

    public class_1408(class_1308 mob) { this.mob = mob; }
    public class_11 method_6349(class_1297 entity, int distance) { return findPath(entity.method_19538(), distance); }

    public class_11 method_6352(double x, double y, double z, int distance) {
        return findPath(new class_243(x, y, z), distance);
    }

    /**
     * Only checks the straight line to the goal; Minecraft searches a path around obstacles
     * instead. Here the path counts as reachable when nothing blocks the line or the blocked point
     * lies within the given distance.
     */
    private class_11 findPath(class_243 goal, int distance) {
        class_243 stop = mob.method_37908().firstBlocked(mob.method_19538(), goal, 1.0);
        class_243 end = stop == null ? goal : stop;
        return new class_11(end, class_2338.method_49638(goal), stop == null || end.method_1022(goal) <= distance);
    }

    public boolean method_6335(class_1297 entity, double speed) {
        class_11 found = method_6349(entity, 1);
        if (!found.method_21655()) { return false; }
        targetEntity = entity;
        destination = null;
        return start(found, speed);
    }

    public boolean method_6337(double x, double y, double z, double speed) {
        class_11 found = method_6352(x, y, z, 1);
        if (!found.method_21655()) { return false; }
        targetEntity = null;
        destination = new class_243(x, y, z);
        return start(found, speed);
    }

    private boolean start(class_11 found, double speed) {
        this.path = found;
        this.speed = speed;
        return true;
    }

    public void method_6340() {
        path = null;
        destination = null;
        targetEntity = null;
    }

    public boolean method_6357() { return path == null; }

    /** Stand-in: one movement step, called from the mob's tick. */
    public void tick() {
        if (path == null) { return; }
        if (targetEntity != null && (!targetEntity.method_5805() || targetEntity.method_37908() != mob.method_37908())) {
            method_6340();
            return;
        }
        class_243 goal = targetEntity != null ? targetEntity.method_19538() : destination;
        double arrive = targetEntity != null ? 1.0 : 0.5;
        class_243 offset = goal.method_1020(mob.method_19538());
        double distance = Math.sqrt(offset.method_1027());
        if (distance <= arrive) {
            method_6340();
            return;
        }
        double movement = mob.method_45325(class_5134.field_23719);
        double step = Math.min(distance - arrive * 0.9, speed * (movement > 0.0 ? movement : 0.5) * 0.6);
        class_243 next = mob.method_19538().method_1019(offset.method_1029().method_1021(step));
        // A blocked step ends the movement at once, unlike Minecraft's navigation, which follows
        // its path around blocks.
        if (mob.method_37908().firstBlocked(mob.method_19538(), next, 1.0) != null) {
            method_6340();
            return;
        }
        mob.faceTowards(goal);
        mob.method_5814(next.field_1352, next.field_1351, next.field_1350);
    }
}
