// Stand-in for Minecraft 1.21.4's ServerCommandSource (net.minecraft.server.command.ServerCommandSource), written for this mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 position;
    private final int level;
    private final class_1297 entity;
    /** Stand-in: what the command answered, readable back. */
    public final List<class_2561> feedback = new ArrayList<>();
    public final List<class_2561> errors = new ArrayList<>();

    public class_2168(MinecraftServer server, class_3218 world, class_243 position, int level, class_1297 entity) {
        this.server = server;
        this.world = world;
        this.position = position;
        this.level = level;
        this.entity = entity;
    }

    public MinecraftServer method_9211() { return server; }
    public class_3218 method_9225() { return world; }
    public class_243 method_9222() { return position; }
    public boolean method_9259(int level) { return this.level >= level; }

    /**
     * The broadcastToOps flag is ignored in this stub; in Minecraft, when it is true the message
     * may also go to other operators and the server log, depending on game rules.
     */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        class_2561 text = message.get();
        feedback.add(text);
        if (entity instanceof class_1657 player) { player.method_7353(text, false); }
    }

    public void method_9213(class_2561 message) {
        errors.add(message);
        if (entity instanceof class_1657 player) { player.method_7353(message, false); }
    }
}
