/*
 * Decides which armory stock items a village's defense roles should receive, packing whole kits
 * into a limited number of free slots. It also derives repeatable per-armory values from a world
 * seed and armory id. plan walks the frontline roles in a fixed priority order, builds each kit
 * with kit, and leaves out keys that are already provisioned; support potions are tried last.
 * profileHash fingerprints the role mappings and counts. The three enchantment methods each pass a
 * differently salted seed to mix, so each one reads a different mixed value.
 */
package com.example.defmod.equipment;

import com.example.defmod.role.DefenseRole;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Deterministic stock policy for generated village armories. */
public final class GeneratedArmoryPlanner {
	public static final int STOCK_SCHEMA_VERSION = 1;
	public static final int MAX_OCCUPIED_SLOTS = 24;
	public static final int MAX_FRONTLINE_KITS = 3;
	private static final int ENCHANTMENT_ROLL_BOUND = 10_000;
	/**
	 * A roll succeeds for 250 of the 10,000 possible residues, a 2.5% share.
	 */
	private static final int ENCHANTMENT_ROLL_SUCCESS = 250;

	public enum StockKind { IRON_SWORD, IRON_AXE, SHIELD, IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS,
		IRON_BOOTS, BOW, ARROWS, SPLASH_HEALING, SPLASH_REGENERATION, SPLASH_STRENGTH, SPLASH_POISON,
		SPLASH_HARMING }

	public record StockRequest(String key, StockKind kind) {}
	public record Plan(List<StockRequest> requests, boolean complete) {
		/**
		 * List.copyOf makes the plan's list unmodifiable and rejects null elements.
		 */
		public Plan { requests = List.copyOf(requests); }
	}

	public static Plan plan(Map<DefenseRole, Integer> roleCounts, Set<String> provisionedKeys,
			int freeStockSlots) {
		// A negative slot budget is treated as zero.
		int remaining = Math.max(0, freeStockSlots);
		List<StockRequest> requests = new ArrayList<>();
		boolean complete = true;
		int frontlineKits = 0;
		for (DefenseRole role : List.of(DefenseRole.PROTECTOR, DefenseRole.MELEE, DefenseRole.RANGED,
				DefenseRole.RESERVE)) {
			// The three-kit cap is shared by all four frontline roles. For example, with
			// PROTECTOR=2 and MELEE=5, two protector kits are planned, then min(5, 1)=1 melee kit,
			// and no ranged kits.
			int desired = Math.min(Math.max(0, roleCounts.getOrDefault(role, 0)),
					MAX_FRONTLINE_KITS - frontlineKits);
			for (int index = 0; index < desired; index++) {
				List<StockRequest> missing = kit(role, index).stream()
						.filter(request -> !provisionedKeys.contains(request.key())).toList();
				// Kits are never split. The first kit that does not fit ends planning with
				// complete=false and skips the remaining roles, including support, while keeping
				// the requests already gathered.
				if (missing.size() > remaining) { return new Plan(requests, false); }
				// A kit counts toward the cap even when all of its items are already provisioned.
				requests.addAll(missing); remaining -= missing.size(); frontlineKits++;
			}
		}
		if (roleCounts.getOrDefault(DefenseRole.SUPPORT, 0) > 0) {
			List<StockRequest> missing = kit(DefenseRole.SUPPORT, 0).stream()
					.filter(request -> !provisionedKeys.contains(request.key())).toList();
			// A support kit that does not fit only clears complete and leaves the frontline
			// requests in place.
			if (missing.size() <= remaining) requests.addAll(missing);
			else complete = false;
		}
		return new Plan(requests, complete);
	}

	public static String profileHash(Map<String, DefenseRole> mappings, Map<DefenseRole, Integer> roleCounts) {
		// The schema version is part of the hashed text, so changing it changes every hash.
		StringBuilder input = new StringBuilder("schema=").append(STOCK_SCHEMA_VERSION).append(';');
		mappings.entrySet().stream().sorted(Map.Entry.comparingByKey())
				.forEach(entry -> input.append(entry.getKey()).append('=').append(entry.getValue()).append(';'));
		// Counts are ordered by role name so the hash does not depend on map iteration order.
		roleCounts.entrySet().stream().sorted(Comparator.comparing(entry -> entry.getKey().name()))
				.forEach(entry -> input.append(entry.getKey()).append('=').append(entry.getValue()).append(';'));
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
					.digest(input.toString().getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException exception) {
			throw new IllegalStateException("SHA-256 unavailable", exception);
		}
	}

	public static boolean shouldEnchant(long worldSeed, UUID armoryId) {
		return Math.floorMod(mix(worldSeed, armoryId), ENCHANTMENT_ROLL_BOUND)
				< ENCHANTMENT_ROLL_SUCCESS;
	}

	public static int enchantedArmorIndex(long worldSeed, UUID armoryId, int armorCount) {
		if (armorCount <= 0) throw new IllegalArgumentException("armorCount must be positive");
		// The constant XOR salt makes this value differ from the one shouldEnchant rolls.
		return Math.floorMod(mix(worldSeed ^ 0x6a09e667f3bcc909L, armoryId), armorCount);
	}

	public static int enchantmentLevel(long worldSeed, UUID armoryId) {
		// floorMod by 2 gives 0 or 1, so the level is always 1 or 2.
		return 1 + Math.floorMod(mix(worldSeed ^ 0xbb67ae8584caa73bL, armoryId), 2);
	}

	private static List<StockRequest> kit(DefenseRole role, int index) {
		List<StockKind> kinds = switch (role) {
			case PROTECTOR -> List.of(StockKind.IRON_SWORD, StockKind.SHIELD, StockKind.IRON_HELMET,
					StockKind.IRON_CHESTPLATE, StockKind.IRON_LEGGINGS, StockKind.IRON_BOOTS);
			// Even melee indices get a sword and odd ones an axe, so melee kits 0 and 1 differ.
			case MELEE -> List.of(index % 2 == 0 ? StockKind.IRON_SWORD : StockKind.IRON_AXE,
					StockKind.IRON_HELMET, StockKind.IRON_CHESTPLATE, StockKind.IRON_LEGGINGS,
					StockKind.IRON_BOOTS);
			case RANGED -> List.of(StockKind.BOW, StockKind.ARROWS, StockKind.IRON_HELMET,
					StockKind.IRON_CHESTPLATE, StockKind.IRON_LEGGINGS, StockKind.IRON_BOOTS);
			case RESERVE -> List.of(StockKind.IRON_SWORD, StockKind.IRON_HELMET,
					StockKind.IRON_CHESTPLATE, StockKind.IRON_LEGGINGS, StockKind.IRON_BOOTS);
			case SUPPORT -> List.of(StockKind.SPLASH_HEALING, StockKind.SPLASH_REGENERATION,
					StockKind.SPLASH_STRENGTH, StockKind.SPLASH_POISON, StockKind.SPLASH_HARMING);
			case CIVILIAN, REPAIR -> List.of();
		};
		List<StockRequest> result = new ArrayList<>(kinds.size());
		for (StockKind kind : kinds) {
			// The key combines role, kit index and item, for example "melee.1.iron_axe", which
			// lets plan match items against provisionedKeys.
			result.add(new StockRequest(role.name().toLowerCase() + "." + index + "."
					+ kind.name().toLowerCase(), kind));
		}
		return List.copyOf(result);
	}

	private static long mix(long worldSeed, UUID armoryId) {
		// Both UUID halves are folded into the seed, with the low half rotated first. The
		// shift-and-multiply steps that follow spread every input bit across the result.
		long value = worldSeed ^ armoryId.getMostSignificantBits()
				^ Long.rotateLeft(armoryId.getLeastSignificantBits(), 23) ^ 0x9e37_79b9_7f4a_7c15L;
		value ^= value >>> 30;
		value *= 0xbf58_476d_1ce4_e5b9L;
		value ^= value >>> 27;
		value *= 0x94d0_49bb_1331_11ebL;
		return value ^ (value >>> 31);
	}

	private GeneratedArmoryPlanner() {}
}
