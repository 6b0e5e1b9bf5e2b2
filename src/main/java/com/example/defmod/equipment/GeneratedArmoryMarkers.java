/*
 * Replaces barrels named MARKER_NAME with armory racks holding the same items. initialize()
 * registers a block-entity load listener that records the packed position of each barrel under its
 * world key. process(world) later drains that world's set and hands each position to convert().
 * convert() re-checks the barrel and its name, moves its items into the rack and registers the
 * armory with a deterministic village id. Barrels with any other name and non-barrel blocks are
 * left as they are.
 */
package com.example.defmod.equipment;

import com.example.defmod.DefensiveMod;
import com.example.defmod.block.entity.ArmoryRackBlockEntity;
import com.example.defmod.registry.ModBlocks;
import com.example.defmod.server.ServerDefenseCoordinator;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3719;
import net.minecraft.class_5321;

/** Converts generated marker barrels without changing unrelated ordinary chests. */
public final class GeneratedArmoryMarkers {
	public static final String MARKER_NAME = "defensivemod:generated_armory_marker";
	/**
	 * Positions are packed longs in a set per world key, so a barrel loaded twice before
	 * processing is converted once.
	 */
	private static final Map<class_5321<class_1937>, Set<Long>> PENDING_MARKERS = new HashMap<>();

	public static void initialize() {
		ServerBlockEntityEvents.BLOCK_ENTITY_LOAD.register((blockEntity, world) -> {
			if (blockEntity instanceof class_3719) {
				PENDING_MARKERS.computeIfAbsent(world.method_27983(), ignored -> new HashSet<>())
						.add(blockEntity.method_11016().method_10063());
			}
		});
	}

	public static void process(class_3218 world) {
		// remove() drains the set, so each recorded position is handled once; a barrel that loads
		// again is recorded anew.
		var pending = PENDING_MARKERS.remove(world.method_27983());
		if (pending == null || pending.isEmpty()) return;
		for (long encoded : pending) convert(world, class_2338.method_10092(encoded));
	}

	private static void convert(class_3218 world, class_2338 pos) {
		class_2586 blockEntity = world.method_8321(pos);
		// Re-checks the block because it may have changed between loading and processing.
		if (!(blockEntity instanceof class_3719 barrel)) return;
		if (barrel.method_5797() == null
				|| !MARKER_NAME.equals(barrel.method_5797().getString())) return;

		// Copies are taken before the barrel is cleared and replaced, so the items outlive it.
		List<class_1799> transferred = new ArrayList<>();
		for (int slot = 0; slot < barrel.method_5439(); slot++) {
			class_1799 stack = barrel.method_5438(slot);
			if (!stack.method_7960()) transferred.add(stack.method_7972());
		}
		barrel.method_5448();
		world.method_8652(pos, ModBlocks.ARMORY_RACK.method_9564(), 3);
		if (!(world.method_8321(pos) instanceof ArmoryRackBlockEntity rack)) {
			DefensiveMod.LOGGER.warn("[armory] Could not replace generated marker at {}", pos);
			return;
		}
		for (class_1799 stack : transferred) {
			// Stacks the rack does not accept go to class_2248.method_9577 at the same position
			// instead.
			if (!rack.insertPlayerStack(stack)) class_2248.method_9577(world, pos, stack);
		}
		// Name-based UUID from the world key and packed position, so the same marker always gives
		// the same village id.
		UUID villageId = UUID.nameUUIDFromBytes(
				(world.method_27983().method_29177() + "|" + pos.method_10063()).getBytes(StandardCharsets.UTF_8));
		ServerDefenseCoordinator.registerGeneratedArmory(world, pos, villageId);
		DefensiveMod.LOGGER.info("[armory] Converted generated village marker at {} into reserve rack {}",
				pos, rack.armoryId());
	}

	private GeneratedArmoryMarkers() {}
}
