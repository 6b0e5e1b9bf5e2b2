// Stand-in for Minecraft 1.21.4's Entity (net.minecraft.entity.Entity), written for this mod's calls.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final class_1299<?> type;
    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    class_1937 world;
    protected double x;
    protected double y;
    protected double z;
    protected class_243 velocity = new class_243(0.0, 0.0, 0.0);
    protected float yaw;
    protected int age;
    private boolean removed;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public class_1299<?> method_5864() { return type; }
    public int method_5628() { return id; }
    public float method_36454() { return yaw; }
    public UUID method_5667() { return uuid; }
    public class_1937 method_37908() { return world; }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_243 method_19538() { return new class_243(x, y, z); }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_2338 method_24515() { return class_2338.method_49638(method_19538()); }
    public float method_17681() { return type.method_17685(); }
    public float method_17682() { return type.method_17686(); }
    public class_243 method_33571() { return new class_243(x, y + method_17682() * 0.85, z); }

    public class_238 method_5829() {
        double half = method_17681() / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + method_17682(), z + half);
    }

    public float method_5739(class_1297 other) { return (float) Math.sqrt(method_5858(other)); }
    public double method_5858(class_1297 other) { return method_19538().method_1025(other.method_19538()); }

    /** Facing direction on the horizontal plane (Minecraft's yaw convention). */
    public class_243 facing() {
        double radians = Math.toRadians(yaw);
        return new class_243(-Math.sin(radians), 0.0, Math.cos(radians));
    }

    /** Turns to face a point. */
    public void faceTowards(class_243 point) {
        double dx = point.field_1352 - x;
        double dz = point.field_1350 - z;
        if (dx * dx + dz * dz > 1.0E-6) { yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0); }
    }

    public void method_18799(class_243 velocity) { this.velocity = velocity; }
    public boolean method_5805() { return !removed; }
    public boolean method_31481() { return removed; }
    public boolean method_7325() { return false; }

    /** Removes the entity from its world (fires ServerEntityEvents.ENTITY_UNLOAD). */
    public void method_31472() {
        if (!removed) {
            removed = true;
            if (world != null) { world.removeEntity(this); }
        }
    }

    /**
     * Bumps age here, whereas in the game the server world increments age before calling tick, and
     * Entity.tick itself runs baseTick.
     */
    public void method_5773() { age++; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + class_7923.field_41177.method_10221(type) + " #" + id
                + String.format(" %.1f,%.1f,%.1f]", x, y, z);
    }
}
