// Stand-in for Minecraft 1.21.4's ServerPlayerEntity (net.minecraft.server.network.ServerPlayerEntity), written for this mod's calls.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    private boolean spectator;
    private int permissionLevel;

    public class_3222(MinecraftServer server, class_3218 world, String name) {
        super(world, name);
        this.field_13995 = server;
    }

    public class_3218 method_51469() { return (class_3218) method_37908(); }

    @Override
    public boolean method_7325() { return spectator; }

    /** Stand-in: switches between spectator and survival. */
    public void setSpectator(boolean spectator) { this.spectator = spectator; }

    /** Stand-in: the operator level this player's commands run with (0 = none, 2 = op commands). */
    public void setPermissionLevel(int level) { permissionLevel = level; }

    /** Stand-in: a command source for this player at its position with its permission level. */
    public class_2168 getCommandSource() {
        return new class_2168(field_13995, method_51469(), method_19538(), permissionLevel, this);
    }

    /** Stand-in: runs a command as this player ("/" optional); feedback lands in the source and the player's messages. */
    public int runCommand(String command) { return field_13995.method_3734().execute(getCommandSource(), command); }

    /** Stand-in: places the main-hand block item at pos (setBlockState, then Block.onPlaced). */
    public class_1269 placeBlock(class_2338 pos) {
        class_1799 stack = method_6047();
        // Only air is replaced here; Minecraft also places into replaceable blocks.
        if (!(stack.method_7909() instanceof class_1747 blockItem) || !method_37908().isAir(pos)) {
            return class_1269.field_5814;
        }
        // Always the default state; Minecraft asks the block for a placement state.
        class_2680 state = blockItem.method_7711().method_9564();
        method_37908().method_8652(pos, state, 11);
        blockItem.method_7711().method_9567(method_37908(), pos, state, this, stack);
        class_2586 blockEntity = method_37908().method_8321(pos);
        if (blockEntity != null) { blockEntity.readComponents(stack); }
        // Decrements in creative too, unlike Minecraft.
        stack.method_7934(1);
        return class_1269.field_5812;
    }

    /** Stand-in: uses (right-clicks) the block at pos. */
    public class_1269 useBlock(class_2338 pos) {
        class_2680 state = method_37908().method_8320(pos);
        class_3965 hit = new class_3965(pos.method_46558(), class_2350.field_11036, pos, false);
        return state.method_26204().method_55766(state, method_37908(), pos, this, hit);
    }

    /** Stand-in: uses the item in a hand. */
    public class_1269 useItem(class_1268 hand) {
        return method_5998(hand).method_7909().method_7836(method_37908(), this, hand);
    }

    /** Stand-in: interacts with an entity (a villager trades). */
    public class_1269 interact(class_1297 entity, class_1268 hand) {
        return entity instanceof class_1308 mob ? mob.method_5992(this, hand) : class_1269.field_5811;
    }

    /** Stand-in: breaks a block: PlayerBlockBreakEvents.BEFORE, then air; survival players get the block's item dropped. */
    public boolean breakBlock(class_2338 pos) {
        class_2680 state = method_37908().method_8320(pos);
        class_2586 blockEntity = method_37908().method_8321(pos);
        if (state.method_26204() == class_2246.field_10124 || !PlayerBlockBreakEvents.BEFORE.invoker()
                .beforeBlockBreak(method_37908(), this, pos, state, blockEntity)) {
            return false;
        }
        method_37908().method_8652(pos, class_2246.field_10124.method_9564(), 3);
        class_2960 block = class_7923.field_41175.method_10221(state.method_26204());
        URL table = class_2960.loader().getResource("data/" + block.method_12836() + "/loot_table/blocks/" + block.method_12832() + ".json");
        if (table == null) return true;
        try (Reader reader = new InputStreamReader(table.openStream(), StandardCharsets.UTF_8)) {
            for (JsonElement pool : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("pools")) {
                // Drops the first entry's name per pool; Minecraft also applies the table's
                // conditions, weights and functions.
                String item = pool.getAsJsonObject().getAsJsonArray("entries").get(0).getAsJsonObject().get("name").getAsString();
                class_2248.method_9577(method_37908(), pos, new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654(item))));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read loot table " + table, e);
        }
        return true;
    }

    /** Stand-in: puts a stack in the selected hotbar slot. */
    public void give(class_1799 stack) { method_6122(class_1268.field_5808, stack); }
}
