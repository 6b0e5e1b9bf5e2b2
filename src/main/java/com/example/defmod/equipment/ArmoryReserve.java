/*
 * Writes three keys into a stack's custom data: a reserve flag, the armory UUID and a stock key.
 * The readers go through data(), which yields nothing for a null or empty stack or one without
 * that data, so they then return false or an empty Optional.
 */
package com.example.defmod.equipment;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/** NBT markers identifying items that came from an armory reserve. */
public final class ArmoryReserve {
	private static final String RESERVE_KEY = "DefensiveVillagersReserve";
	private static final String ORIGIN_KEY = "DefensiveVillagersReserveOrigin";
	private static final String STOCK_KEY = "DefensiveVillagersStockKey";

	public static void mark(class_1799 stack, UUID armoryId, String stockKey) {
		class_9279.method_57452(class_9334.field_49628, stack, nbt -> {
			nbt.method_10556(RESERVE_KEY, true);
			nbt.method_25927(ORIGIN_KEY, armoryId);
			nbt.method_10582(STOCK_KEY, stockKey);
		});
	}

	public static boolean isReserve(class_1799 stack) {
		return data(stack).map(nbt -> nbt.method_10577(RESERVE_KEY)).orElse(false);
	}

	public static Optional<UUID> origin(class_1799 stack) {
		// Checks that the key exists before reading, so a stack with the flag but no origin gives
		// empty.
		return data(stack).filter(nbt -> nbt.method_25928(ORIGIN_KEY)).map(nbt -> nbt.method_25926(ORIGIN_KEY));
	}

	public static Optional<String> stockKey(class_1799 stack) {
		// A blank stored key counts as no stock key.
		return data(stack).map(nbt -> nbt.method_10558(STOCK_KEY)).filter(value -> !value.isBlank());
	}

	private static Optional<class_2487> data(class_1799 stack) {
		if (stack == null || stack.method_7960()) return Optional.empty();
		class_9279 data = stack.method_57824(class_9334.field_49628);
		return data == null ? Optional.empty() : Optional.of(data.method_57461());
	}

	private ArmoryReserve() {}
}
