// Stand-in for Minecraft 1.21.4's World (net.minecraft.world.World), written for this mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60654("overworld"));
    protected final Map<Long, class_2680> blocks = new HashMap<>();
    protected final Map<Long, class_2586> blockEntities = new LinkedHashMap<>();
    protected final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    protected final Map<Integer, class_1297> entitiesById = new HashMap<>();
    protected final class_5321<class_1937> registryKey;
    protected final class_8109 damageSources = new class_8109();
    /**
     * This is seeded with 0 so runs repeat; Minecraft's world random is its own Random type and is
     * not fixed-seeded.
     */
    public final Random random = new Random(0);
    protected long time;
    protected long timeOfDay;

    protected class_1937(class_5321<class_1937> registryKey) { this.registryKey = registryKey; }
    protected class_1937() { this(field_25179); }
    public boolean method_8608() { return !(this instanceof class_3218); }
    public class_5321<class_1937> method_27983() { return registryKey; }
    public MinecraftServer method_8503() { return null; }
    public class_5455 method_30349() { return class_5455.BUILTIN; }
    public long method_8510() { return time; }
    public long method_8532() { return timeOfDay; }

    /** Stand-in: sets the day time (0 = sunrise). */
    public void setTimeOfDay(long timeOfDay) { this.timeOfDay = timeOfDay; }
    public class_8109 method_48963() { return damageSources; }

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos.method_10063());
        return state == null ? class_2246.field_10124.method_9564() : state;
    }

    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos.method_10063()); }

    /**
     * The flags are ignored here: this stub runs no neighbour updates, listener notifications or
     * build-height check, and it never calls onBlockAdded on the new block, whereas Minecraft uses
     * the flags to choose which updates run and returns false outside the world's height.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        pos = pos.method_10062();
        class_2680 old = method_8320(pos);
        if (old.equals(state)) { return false; }
        if (state.method_26204() == class_2246.field_10124) {
            blocks.remove(pos.method_10063());
        } else {
            blocks.put(pos.method_10063(), state);
        }
        if (old.method_26204() != state.method_26204()) {
            old.method_26204().method_9536(old, this, pos, state, false);
            class_2586 stale = blockEntities.remove(pos.method_10063());
            if (stale != null) { stale.method_11012(); }
        }
        if (state.method_26204() instanceof class_2343 provider && method_8321(pos) == null) {
            class_2586 created = provider.method_10123(pos, state);
            if (created != null) { addBlockEntity(created); }
        }
        method_19282(pos, old, state);
        return true;
    }

    protected void addBlockEntity(class_2586 blockEntity) {
        blockEntity.method_31662(this);
        blockEntities.put(blockEntity.method_11016().method_10063(), blockEntity);
        if (this instanceof class_3218 world) {
            ServerBlockEntityEvents.BLOCK_ENTITY_LOAD.invoker().onLoad(blockEntity, world);
        }
    }

    public void method_19282(class_2338 pos, class_2680 oldState, class_2680 newState) {
    }

    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entities.containsKey(entity.method_5667())) { return false; }
        entity.world = this;
        entities.put(entity.method_5667(), entity);
        entitiesById.put(entity.method_5628(), entity);
        onEntityAdded(entity);
        return true;
    }

    protected void onEntityAdded(class_1297 entity) {
    }

    /** Called by Entity.discard. */
    protected void removeEntity(class_1297 entity) {
        if (entities.remove(entity.method_5667()) != null) {
            entitiesById.remove(entity.method_5628());
            onEntityRemoved(entity);
        }
    }

    protected void onEntityRemoved(class_1297 entity) {
    }

    public class_1297 method_8469(int id) { return entitiesById.get(id); }
    public List<class_1297> allEntities() { return List.copyOf(entities.values()); }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (type.isInstance(entity) && !entity.method_31481() && entity.method_5829().method_994(box)) {
                T cast = type.cast(entity);
                if (predicate.test(cast)) { result.add(cast); }
            }
        }
        return result;
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        return method_8390(class_1297.class, box, entity -> entity != except && predicate.test(entity));
    }

    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        playedSounds.add(new PlayedSound(sound, pos.method_10062()));
    }

    /** Stand-in: the sounds played, in order, so tests can see them. */
    public final List<PlayedSound> playedSounds = new ArrayList<>();

    public record PlayedSound(class_3414 sound, class_2338 pos) {
    }

    /** Stand-in: true when no non-air block stands on the straight line between two points. */
    public boolean isLineClear(class_243 from, class_243 to) { return firstBlocked(from, to, 0.0) == null; }

    /** Stand-in: the last free point before a wall (feet and head blocked) on the line, or null when clear. */
    public class_243 firstBlocked(class_243 from, class_243 to, double headroom) {
        class_243 delta = to.method_1020(from);
        double length = Math.sqrt(delta.method_1027());
        int steps = (int) Math.ceil(length / 0.25);
        class_2338 start = class_2338.method_49638(from);
        class_2338 end = class_2338.method_49638(to);
        class_243 last = from;
        for (int i = 1; i < steps; i++) {
            class_243 point = from.method_1019(delta.method_1021(i / (double) steps));
            class_2338 cell = class_2338.method_49638(point);
            if (cell.equals(start) || cell.equals(end)) { continue; }
            boolean solid = !isAir(cell);
            if (headroom > 0.0) {
                solid = solid && !isAir(class_2338.method_49638(point.method_1031(0.0, headroom, 0.0)));
            }
            if (solid) { return last; }
            last = point;
        }
        return null;
    }

    public boolean isAir(class_2338 pos) { return method_8320(pos).method_26204() == class_2246.field_10124; }
}
