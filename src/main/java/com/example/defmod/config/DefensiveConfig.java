/*
 * Holds the mod's tunable settings as public fields that Gson reads from and writes to
 * defensivemod.json in the loader's config directory. load() starts from defaults and uses the
 * parsed file only after validate() accepts it. When no file exists it writes the defaults out,
 * and on any I/O or runtime error it falls back to fresh defaults. The result goes into a volatile
 * static that current() returns. tuning() and rolePolicy() turn the fields into the objects the
 * defence logic consumes.
 */
package com.example.defmod.config;

import com.example.defmod.DefensiveMod;
import com.example.defmod.role.DefenseRole;
import com.example.defmod.role.RolePolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/** Small JSON configuration with conservative defaults. */
public final class DefensiveConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("defensivemod.json");
	/**
	 * Starts as a default instance so current() has a value before load() runs; volatile so
	 * readers on other threads see the instance load() last published.
	 */
	private static volatile DefensiveConfig current = defaults();

	/**
	 * Field initialisers double as defaults: keys missing from the JSON keep these values because
	 * Gson builds the object through the class's no-argument constructor.
	 */
	public double localAlertThreshold = 1.0;
	public double fullDefenceThreshold = 8.0;
	public double playerThreatScore = 1000.0;
	public double raidThreatScore = 1000.0;
	public double childRiskBonus = 3.0;
	public double reachableGolemCapacity = 4.0;
	public double retreatHealthThreshold = 0.30;
	public long recoveryCooldownTicks = 200;
	public long dangerMemoryTtlTicks = 6000;
	public int maximumDangerMemories = 64;
	public int maximumTransitionHistory = 32;

	public int settlementRadius = 48;
	public long normalScanIntervalTicks = 80;
	public long activeScanIntervalTicks = 10;
	public int maximumSettlementsPerTick = 4;
	public int maximumEntitiesPerScan = 64;
	public long hostilePlayerCooldownTicks = 600;
	public int pursuitBoundary = 56;
	public int golemSearchRadius = 48;
	public int golemPursuitRadius = 32;
	public int golemVerticalPursuitLimit = 12;
	public int guardianSearchRadius = 32;
	public int shelterDefaultCapacity = 16;
	public int patrolLimitPerSettlement = 2;

	public int rangedAttackIntervalTicks = 40;
	public double rangedMinimumDistance = 5.0;
	public double rangedMaximumDistance = 16.0;
	public boolean physicalRangedAmmunition = true;
	public int supportActionIntervalTicks = 100;
	public double supportHealAmount = 4.0;
	public boolean repairEnabled = true;

	public boolean identityIntegrationEnabled = true;
	public boolean villagerAiIntegrationEnabled = true;
	public boolean villagerTypesIntegrationEnabled = true;
	public boolean vanillaFallbackEnabled = true;
	public boolean debugLogging = false;
	/**
	 * Keys are profession ids and values must be DefenseRole constant names spelled exactly;
	 * rolePolicy() skips values that do not match.
	 */
	public Map<String, String> professionRoles = defaultProfessionRoles();

	public static DefensiveConfig load() {
		DefensiveConfig loaded = defaults();
		try {
			Files.createDirectories(PATH.getParent());
			if (Files.exists(PATH)) {
				try (Reader reader = Files.newBufferedReader(PATH)) {
					DefensiveConfig parsed = GSON.fromJson(reader, DefensiveConfig.class);
					// Gson returns null for an empty file, in which case the defaults stay.
					if (parsed != null) {
						// A failed check throws into the catch below, so one bad value discards
						// the whole file, not just that field.
						parsed.validate();
						loaded = parsed;
					}
				}
			} else {
				// First run: writes the defaults so there is a complete file to edit.
				try (Writer writer = Files.newBufferedWriter(PATH)) {
					GSON.toJson(loaded, writer);
				}
			}
		} catch (IOException | RuntimeException exception) {
			// Resets to a fresh default instance so a file that failed part way never takes
			// effect.
			DefensiveMod.LOGGER.warn("Invalid Defensive Villagers config; using safe defaults: {}", exception.getMessage());
			loaded = defaults();
		}
		// Published even after a failure, so reloading a broken file reverts current() to defaults
		// rather than keeping the previous settings.
		current = loaded;
		return loaded;
	}

	public static DefensiveConfig current() { return current; }

	/**
	 * Builds a new DefenseTuning from the primitive fields on each call, so later field changes
	 * show up in later calls.
	 */
	public DefenseTuning tuning() {
		return new DefenseTuning(localAlertThreshold, fullDefenceThreshold, playerThreatScore, raidThreatScore,
				childRiskBonus, reachableGolemCapacity, retreatHealthThreshold, recoveryCooldownTicks,
				dangerMemoryTtlTicks, maximumDangerMemories, maximumTransitionHistory);
	}

	public RolePolicy rolePolicy() {
		// Floors the retreat threshold at 0.05, so a configured 0.0 becomes 0.05 while the default
		// 0.30 passes through unchanged.
		RolePolicy policy = new RolePolicy(Map.of(), Math.max(retreatHealthThreshold, 0.05));
		for (var entry : professionRoles.entrySet()) {
			// valueOf throws IllegalArgumentException for a name that is not a constant, such as
			// "Melee" instead of "MELEE"; that entry is logged and skipped while the rest still
			// apply.
			try { policy = policy.withMapping(entry.getKey(), DefenseRole.valueOf(entry.getValue())); }
			catch (IllegalArgumentException exception) { DefensiveMod.LOGGER.warn("Ignoring invalid defensive role mapping {}={}", entry.getKey(), entry.getValue()); }
		}
		return policy;
	}

	private void validate() {
		// Called only so that any exception the DefenseTuning constructor throws for these values
		// fails validation too; the returned object is discarded.
		tuning();
		// Bounds are inclusive at the values shown, so settlementRadius 8 and 256 pass while 7
		// fails; the ranged maximum must be strictly above the minimum, so 5.0 and 5.0 fails.
		// isFinite rejects NaN, which would pass every plain comparison because NaN compares
		// false.
		if (settlementRadius < 8 || settlementRadius > 256 || normalScanIntervalTicks < 1
				|| activeScanIntervalTicks < 1 || maximumSettlementsPerTick < 1
				|| maximumSettlementsPerTick > 128 || maximumEntitiesPerScan < 1
				|| maximumEntitiesPerScan > 1024 || hostilePlayerCooldownTicks < 0
				|| pursuitBoundary < 8 || golemSearchRadius < 8 || golemPursuitRadius < 8
				|| golemPursuitRadius > 256 || golemVerticalPursuitLimit < 4
				|| golemVerticalPursuitLimit > 64 || guardianSearchRadius < 8
				|| shelterDefaultCapacity < 1 || patrolLimitPerSettlement < 0
				|| rangedAttackIntervalTicks < 1 || supportActionIntervalTicks < 1
				|| !Double.isFinite(rangedMinimumDistance) || rangedMinimumDistance < 2.0
				|| !Double.isFinite(rangedMaximumDistance) || rangedMaximumDistance <= rangedMinimumDistance
				|| !Double.isFinite(supportHealAmount) || supportHealAmount <= 0.0) {
			throw new IllegalArgumentException("one or more range, interval, or budget values are outside safe bounds");
		}
		// An explicit JSON null for the map is replaced after the bounds check, so rolePolicy()
		// can iterate without a null test.
		if (professionRoles == null) professionRoles = defaultProfessionRoles();
	}

	private static DefensiveConfig defaults() {
		return new DefensiveConfig();
	}

	private static Map<String, String> defaultProfessionRoles() {
		// Insertion order is kept, so the written file lists professions in this order and
		// rolePolicy() applies them in it.
		Map<String, String> roles = new LinkedHashMap<>();
		roles.put("minecraft:armorer", DefenseRole.PROTECTOR.name());
		roles.put("minecraft:weaponsmith", DefenseRole.MELEE.name());
		roles.put("minecraft:cleric", DefenseRole.SUPPORT.name());
		return roles;
	}
}
