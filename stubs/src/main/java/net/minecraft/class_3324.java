// Stand-in for Minecraft 1.21.4's PlayerManager (net.minecraft.server.PlayerManager), written for this mod's calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final Map<UUID, class_3222> players = new LinkedHashMap<>();

    public class_3324(MinecraftServer server) { this.server = server; }

    /** Stand-in: a player joins the overworld at a position. */
    public class_3222 addPlayer(String name, double x, double y, double z) {
        class_3222 player = new class_3222(server, server.method_30002(), name);
        player.method_5814(x, y, z);
        players.put(player.method_5667(), player);
        server.method_30002().method_8649(player);
        return player;
    }

    public class_3222 method_14602(UUID uuid) { return players.get(uuid); }
}
