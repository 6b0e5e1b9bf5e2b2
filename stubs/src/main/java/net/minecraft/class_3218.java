// Stand-in for Minecraft 1.21.4's ServerWorld (net.minecraft.server.world.ServerWorld), written for this mod's calls.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final Path directory;
    private final class_26 persistentStateManager;
    private final class_1928 gameRules = new class_1928();
    private final List<class_3765> raids = new ArrayList<>();
    private final long seed;

    public class_3218(MinecraftServer server, class_5321<class_1937> key, Path directory, long seed) {
        super(key);
        this.server = server;
        this.directory = directory;
        this.seed = seed;
        this.persistentStateManager = new class_26(directory.resolve("data"), method_30349());
    }

    @Override
    public MinecraftServer method_8503() { return server; }
    public class_26 method_17983() { return persistentStateManager; }
    public class_1928 method_64395() { return gameRules; }
    public long method_8412() { return seed; }
    public class_1297 method_14190(UUID uuid) { return entities.get(uuid); }

    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (entity instanceof class_3222 player) { players.add(player); }
        }
        return players;
    }

    /**
     * Only the parent's handling runs; Minecraft's server world also updates its point-of-interest
     * records here when a block's state changes.
     */
    @Override
    public void method_19282(class_2338 pos, class_2680 oldState, class_2680 newState) {
        super.method_19282(pos, oldState, newState);
    }

    @Override
    protected void onEntityAdded(class_1297 entity) { ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this); }

    @Override
    protected void onEntityRemoved(class_1297 entity) {
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    /**
     * Uses the same squared-distance limit of 9216 that Minecraft passes, but inactive raids are
     * not skipped as Minecraft's lookup skips them; here only tick's removal of inactive raids
     * keeps them out of the result.
     */
    public class_3765 method_19502(class_2338 pos) {
        class_3765 nearest = null;
        double best = 9216.0;
        for (class_3765 raid : raids) {
            double distance = raid.method_16495().method_10262(pos);
            if (distance < best) {
                best = distance;
                nearest = raid;
            }
        }
        return nearest;
    }

    /** Stand-in: starts a raid at the center with these raiders (spawned here if not yet in the world). */
    public class_3765 startRaid(class_2338 center, List<? extends class_3763> raiders) {
        class_3765 raid = new class_3765(center.method_10062());
        raids.add(raid);
        for (class_3763 raider : raiders) {
            raid.addRaider(raider);
            if (method_14190(raider.method_5667()) == null) { method_8649(raider); }
        }
        return raid;
    }

    /** Stand-in: creates an entity of the type at a position and spawns it. */
    public <T extends class_1297> T spawn(class_1299<T> type, double x, double y, double z) {
        T entity = type.method_5883(this);
        entity.method_5814(x, y, z);
        method_8649(entity);
        return entity;
    }

    /** Stand-in: a villager of a profession, remembering its meeting point (may be null) before it loads. */
    public class_1646 spawnVillager(class_3852 profession, class_2338 meetingPoint, double x, double y, double z) {
        class_1646 villager = class_1299.field_6077.method_5883(this);
        villager.method_7221(new class_3850(profession, 1));
        if (meetingPoint != null) {
            villager.method_18868().method_18878(class_4140.field_18440, new class_4208(registryKey, meetingPoint.method_10062()));
        }
        villager.method_5814(x, y, z);
        method_8649(villager);
        return villager;
    }

    /** Stand-in: one world tick — time, entities, raids, then ServerTickEvents.END_WORLD_TICK. */
    public void tick() {
        time++;
        timeOfDay++;
        for (class_1297 entity : allEntities()) {
            if (!entity.method_31481()) { entity.method_5773(); }
        }
        raids.removeIf(raid -> !raid.method_16504());
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(this);
    }

    /** Stand-in: writes blocks and block entities to world.dat, then the persistent states. */
    public void save() throws IOException {
        class_7225.class_7874 registries = method_30349();
        class_2487 root = new class_2487();
        root.method_10544("Time", time);
        root.method_10544("TimeOfDay", timeOfDay);
        class_2499 blockList = new class_2499();
        blocks.forEach((packed, state) -> {
            class_2487 entry = new class_2487();
            entry.method_10544("Pos", packed);
            entry.method_10566("State", class_2512.method_10686(state));
            class_2586 blockEntity = blockEntities.get(packed);
            if (blockEntity != null) { entry.method_10566("BlockEntity", blockEntity.method_38244(registries)); }
            blockList.add(entry);
        });
        root.method_10566("Blocks", blockList);
        Files.createDirectories(directory);
        class_2507.method_30613(root, directory.resolve("world.dat"));
        persistentStateManager.method_17916();
    }

    /** Stand-in: reads back what save() wrote; block entities fire BLOCK_ENTITY_LOAD. */
    public void load() throws IOException {
        Path file = directory.resolve("world.dat");
        if (!Files.exists(file)) { return; }
        class_2487 root = class_2507.method_30613(file);
        time = root.method_10537("Time");
        timeOfDay = root.method_10537("TimeOfDay");
        class_2499 blockList = root.method_10554("Blocks", 10);
        List<class_2487> withEntities = new ArrayList<>();
        for (int i = 0; i < blockList.size(); i++) {
            class_2487 entry = blockList.method_10602(i);
            class_2680 state = class_2512.method_10681(method_30349().method_30530(class_7924.field_41254),
                    entry.method_10562("State"));
            blocks.put(entry.method_10537("Pos"), state);
            if (entry.method_10573("BlockEntity", 10)) { withEntities.add(entry); }
        }
        for (class_2487 entry : withEntities) {
            class_2338 pos = class_2338.method_10092(entry.method_10537("Pos"));
            class_2680 state = method_8320(pos);
            if (state.method_26204() instanceof class_2343 provider) {
                class_2586 blockEntity = provider.method_10123(pos, state);
                if (blockEntity != null) {
                    blockEntity.method_58690(entry.method_10562("BlockEntity"), method_30349());
                    addBlockEntity(blockEntity);
                }
            }
        }
    }
}
