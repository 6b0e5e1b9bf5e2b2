// Stand-in for Minecraft 1.21.4's MinecraftServer (net.minecraft.server.MinecraftServer), written for this mod's calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2507;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_7157;

/**
 * Holds a single overworld that advances only when tick is called, unlike Minecraft's
 * MinecraftServer, which runs its own tick loop over every dimension. Without a level.dat file,
 * the seed is the hash of the world folder's absolute path rather than a random value, and stop
 * does nothing beyond saving.
 */
public class MinecraftServer {
    private static boolean modsInitialized;
    private final Path worldDir;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final class_2170 commandManager = new class_2170();

    public MinecraftServer(Path worldDir) { this.worldDir = worldDir; }

    /** Runs the "main" entrypoints once per JVM, registers commands, creates the overworld and loads the saved world. */
    public MinecraftServer start() {
        if (!modsInitialized) {
            modsInitialized = true;
            FabricLoaderImpl.INSTANCE.invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        }
        CommandRegistrationCallback.EVENT.invoker().register(commandManager.method_9235(), new class_7157() {
        }, class_2170.class_5364.field_25420);
        try {
            Path levelFile = worldDir.resolve("level.dat");
            long seed = worldDir.toAbsolutePath().toString().hashCode();
            if (Files.exists(levelFile)) { seed = class_2507.method_30613(levelFile).method_10537("Seed"); }
            class_3218 overworld = new class_3218(this, class_1937.field_25179, worldDir, seed);
            worlds.put(class_1937.field_25179, overworld);
            overworld.load();
        } catch (IOException exception) { throw new UncheckedIOException(exception); }
        return this;
    }

    public void tick() {
        for (class_3218 world : worlds.values()) {
            world.tick();
        }
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    /** Writes level.dat, each world's blocks and block entities, and the persistent states under data/. */
    public void save() {
        try {
            Files.createDirectories(worldDir);
            class_2487 level = new class_2487();
            level.method_10544("Seed", method_30002().method_8412());
            class_2507.method_30613(level, worldDir.resolve("level.dat"));
            for (class_3218 world : worlds.values()) {
                world.save();
            }
        } catch (IOException exception) { throw new UncheckedIOException(exception); }
    }

    /** Saves and stops; a new server can then start on the same folder. */
    public void stop() {
        save();
    }

    public Path getWorldDir() { return worldDir; }
    public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }
    public Iterable<class_3218> method_3738() { return worlds.values(); }
    public class_3324 method_3760() { return playerManager; }
    public class_2170 method_3734() { return commandManager; }

    /** The server console's command source: permission level 4 at the world origin. */
    public class_2168 method_3739() {
        return new class_2168(this, method_30002(), new class_243(0.0, 64.0, 0.0), 4, null);
    }
}
