/*
 * Registers the defensivemod command tree and maps each subcommand to a handler. Report handlers
 * look up the settlement nearest the source position within radius 128.0 through
 * DefensiveWorldState. All of them except status fall back to status when none is found, which
 * sends the no-settlement message and returns 0. validate, reload, force_full and clear accept
 * only sources passing method_9259(2), and force_full and clear both route through force, with
 * FULL_DEFENCE or RECOVERY. Handler results are 1 for single reports and the listed count for
 * listings.
 */
package com.example.defmod.command;

import com.example.defmod.content.InfrastructureType;
import com.example.defmod.server.DefenseSettlement;
import com.example.defmod.server.DefensiveWorldState;
import com.example.defmod.server.ServerDefenseCoordinator;
import com.example.defmod.settlement.SettlementState;

import java.util.Optional;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

public final class DefenseCommands {
	public static void initialize() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
			class_2170.method_9247("defensivemod")
				.then(class_2170.method_9247("status").executes(context -> status(context.getSource())))
				.then(class_2170.method_9247("aggressors").executes(context -> aggressors(context.getSource())))
				.then(class_2170.method_9247("assignments").executes(context -> assignments(context.getSource())))
				.then(class_2170.method_9247("performance").executes(context -> performance(context.getSource())))
				.then(class_2170.method_9247("validate").requires(source -> source.method_9259(2)).executes(context -> validate(context.getSource())))
				.then(class_2170.method_9247("reload").requires(source -> source.method_9259(2)).executes(context -> reload(context.getSource())))
				.then(class_2170.method_9247("force_full").requires(source -> source.method_9259(2)).executes(context -> force(context.getSource(), SettlementState.FULL_DEFENCE)))
				.then(class_2170.method_9247("clear").requires(source -> source.method_9259(2)).executes(context -> force(context.getSource(), SettlementState.RECOVERY)))
		));
	}

	private static int status(class_2168 source) {
		Optional<DefenseSettlement> settlement = nearest(source);
		// An empty Optional is the only path to result 0 here, and the message goes out through
		// method_9213 instead of method_9226.
		if (settlement.isEmpty()) {
			source.method_9213(class_2561.method_43471("message.defensivemod.no_settlement"));
			return 0;
		}
		var value = settlement.get();
		source.method_9226(() -> class_2561.method_43469(
			"command.defensivemod.status",
			value.id().toString(),
			value.stateMachine().state().name(),
			value.stateMachine().transitionReason(),
			value.anchor().method_23854()
		), false);
		return 1;
	}

	private static int aggressors(class_2168 source) {
		Optional<DefenseSettlement> settlement = nearest(source);
		// Delegating to status reuses its no-settlement message, so this handler returns 0 on that
		// path.
		if (settlement.isEmpty()) return status(source);
		source.method_9226(() -> class_2561.method_43469(
			"command.defensivemod.aggressors",
			settlement.get().activeAggressors().size(),
			settlement.get().hostilePlayers().size()
		), false);
		// One line per aggressor follows the count header. The result equals the number of
		// entries, so a settlement with no aggressors still returns 0.
		settlement.get().activeAggressors().values().forEach(aggressor -> source.method_9226(() ->
			class_2561.method_43470("- " + aggressor.entityTypeId() + " " + aggressor.entityId()), false));
		return settlement.get().activeAggressors().size();
	}

	private static int assignments(class_2168 source) {
		Optional<DefenseSettlement> settlement = nearest(source);
		if (settlement.isEmpty()) return status(source);
		source.method_9226(() -> class_2561.method_43469(
			"command.defensivemod.assignments",
			settlement.get().assignments().size()
		), false);
		// Each entry prints the villager key's string form and the role's enum name.
		settlement.get().assignments().forEach((villager, role) ->
			source.method_9226(() -> class_2561.method_43470("- " + villager + " = " + role.name()), false));
		return settlement.get().assignments().size();
	}

	private static int performance(class_2168 source) {
		Optional<DefenseSettlement> settlement = nearest(source);
		if (settlement.isEmpty()) return status(source);
		var value = settlement.get();
		source.method_9226(() -> class_2561.method_43469(
			"command.defensivemod.performance",
			value.scansPerformed(),
			value.entitiesClassified(),
			value.pathRequests()
		), false);
		return 1;
	}

	private static int validate(class_2168 source) {
		Optional<DefenseSettlement> settlement = nearest(source);
		if (settlement.isEmpty()) return status(source);
		var value = settlement.get();
		// The three sizes are summed and stored as a long: for example, 2 guard posts, 1 shelter
		// and 3 armories report 6.
		long registered = value.infrastructure(InfrastructureType.GUARD_POST).size()
			+ value.infrastructure(InfrastructureType.SHELTER).size()
			+ value.infrastructure(InfrastructureType.ARMORY).size();
		source.method_9226(() -> class_2561.method_43469(
			"command.defensivemod.validate",
			registered,
			value.hostilePlayers().size()
		), false);
		return 1;
	}

	private static int force(class_2168 source, SettlementState state) {
		class_2338 pos = class_2338.method_49638(source.method_9222());
		// If no settlement lies within 128.0, one is created at the source position using the
		// current method_8510 value, so this handler never stops for lack of a settlement.
		DefenseSettlement settlement = DefensiveWorldState.get(source.method_9225())
			.nearest(pos, 128.0D)
			.orElseGet(() -> DefensiveWorldState.get(source.method_9225()).getOrCreate(pos, source.method_9225().method_8510()));
		// The state is forced with the current method_8510 value and the reason admin_command.
		// method_80 on the world state follows in both the found and the newly created case.
		settlement.stateMachine().force(state, source.method_9225().method_8510(), "admin_command");
		DefensiveWorldState.get(source.method_9225()).method_80();
		source.method_9226(() -> class_2561.method_43469("command.defensivemod.forced", state.name()), true);
		return 1;
	}

	private static int reload(class_2168 source) {
		// Delegates entirely to ServerDefenseCoordinator with the method_9211 value, and this
		// handler returns 1 regardless of outcome.
		ServerDefenseCoordinator.reloadConfiguration(source.method_9211());
		source.method_9226(() -> class_2561.method_43471("command.defensivemod.reloaded"), true);
		return 1;
	}

	private static Optional<DefenseSettlement> nearest(class_2168 source) {
		// Shared lookup for the report handlers: the method_9222 position is converted with
		// method_49638 and searched within 128.0, the same radius force uses.
		return DefensiveWorldState.get(source.method_9225()).nearest(class_2338.method_49638(source.method_9222()), 128.0D);
	}

	private DefenseCommands() {
	}
}
