/*
 * Drives the server-side defence of villager settlements. initialize stores the config and
 * registers hooks for entity load and unload, damage, death, player block breaks and the end of
 * each world tick. On each tick, tickWorld picks the settlements that are due, raid-owning ones
 * first, and evaluates them up to a per-tick budget. Each evaluation scans villagers, golems,
 * raiders and tagged hostiles around the settlement anchor, rebuilds the aggressor snapshots and
 * feeds a ThreatContext to the evaluator and the settlement state machine. It then runs the
 * behaviour for the resulting state: roles and armory loans, melee, ranged and potion support,
 * golem targeting, child escort and sheltering, withdrawal, repairs and loan return. Damage events
 * and distress signals go through recordAggression, and the cross-tick bookkeeping held here lives
 * in static maps of tick stamps, route back-off state and golem homes and assignments.
 */
package com.example.defmod.server;

import com.example.defmod.DefensiveMod;
import com.example.defmod.animation.DefenseAnimation;
import com.example.defmod.animation.ServerAnimationCoordinator;
import com.example.defmod.api.DefenseLifecycleEvent;
import com.example.defmod.api.DefensiveVillagersApi;
import com.example.defmod.api.IdentityAdapter;
import com.example.defmod.api.LocalDistressSignal;
import com.example.defmod.api.MovementIntent;
import com.example.defmod.api.MovementIntentType;
import com.example.defmod.api.NavigationAdapter;
import com.example.defmod.api.RouteResult;
import com.example.defmod.block.entity.ArmoryLoan;
import com.example.defmod.block.entity.ArmoryRackBlockEntity;
import com.example.defmod.block.entity.BorrowedArmoryStack;
import com.example.defmod.combat.DefenderCombatPolicy;
import com.example.defmod.combat.ProtectorShieldPolicy;
import com.example.defmod.config.DefenseTuning;
import com.example.defmod.config.DefensiveConfig;
import com.example.defmod.content.InfrastructureType;
import com.example.defmod.equipment.ArmoryReserve;
import com.example.defmod.equipment.EquipmentAvailability;
import com.example.defmod.equipment.EquipmentPreference;
import com.example.defmod.equipment.GeneratedArmoryMarkers;
import com.example.defmod.equipment.GeneratedArmoryStocker;
import com.example.defmod.golem.GolemCapacityStabilityPolicy;
import com.example.defmod.golem.GolemDefensePlanner;
import com.example.defmod.guardian.GuardianHandoffTracker;
import com.example.defmod.memory.DangerRecord;
import com.example.defmod.navigation.MovementRetryPolicy;
import com.example.defmod.network.LedgerSnapshotPayload;
import com.example.defmod.presentation.DefenseCueManager;
import com.example.defmod.registry.ModBlocks;
import com.example.defmod.registry.ModTags;
import com.example.defmod.repair.PendingBlockRepair;
import com.example.defmod.repair.RepairStatus;
import com.example.defmod.role.DefenderInteractionPolicy;
import com.example.defmod.role.DefenseRole;
import com.example.defmod.role.DefensiveDutyPolicy;
import com.example.defmod.role.RolePolicy;
import com.example.defmod.role.VillagerProfile;
import com.example.defmod.settlement.RecoveryCompletionPolicy;
import com.example.defmod.settlement.SettlementState;
import com.example.defmod.settlement.TargetAssignmentPlanner;
import com.example.defmod.settlement.ThreatTarget;
import com.example.defmod.threat.AggressorKind;
import com.example.defmod.threat.AggressorSnapshot;
import com.example.defmod.threat.AmbientThreatPolicy;
import com.example.defmod.threat.DefenderSnapshot;
import com.example.defmod.threat.ThreatAssessment;
import com.example.defmod.threat.ThreatContext;
import com.example.defmod.threat.ThreatEvaluator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_11;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1439;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1675;
import net.minecraft.class_1686;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1842;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1928;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3483;
import net.minecraft.class_3763;
import net.minecraft.class_3765;
import net.minecraft.class_4140;
import net.minecraft.class_5134;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only static state and static methods. The private constructor below stops instances, so
 * every caller shares the same maps and config fields.
 */
public final class ServerDefenseCoordinator {
    /**
     * Used as the vertical limit when settlements are created or merged, in the settlement
     * boundary checks for targets and hostile players, and as the half-height of the raid
     * awareness box.
     */
    private static final double SETTLEMENT_VERTICAL_LINK_DISTANCE = 32.0;
    /**
     * Horizontal radius handed to AmbientThreatPolicy for hostiles that have not yet hurt or
     * targeted anything this settlement protects.
     */
    private static final double AMBIENT_THREAT_RADIUS = 16.0;
    /**
     * Vertical counterpart of AMBIENT_THREAT_RADIUS. Both are passed together to
     * AmbientThreatPolicy.shouldActivate.
     */
    private static final double AMBIENT_THREAT_VERTICAL_LIMIT = 12.0;
    /**
     * A melee defender's bounding box is grown by this amount on every side. The target counts as
     * within reach when the grown box intersects the target's box.
     */
    private static final double MELEE_CONTACT_PADDING = 0.75;
    /**
     * Completion range for melee pursuit routes. requestMoveToEntity stops asking for a path once
     * the squared distance is at most 1.25 * 1.25 = 1.5625.
     */
    private static final double MELEE_PATH_COMPLETION_RANGE = 1.25;
    /**
     * Passed to MovementRetryPolicy as the refresh interval for repeated route requests. Doubled
     * to 40 ticks, it is also how long a cached golem reachability result stays valid.
     */
    private static final long ROUTE_REFRESH_INTERVAL_TICKS = 20;
    /**
     * Back-off after a refused route for any intent except ENGAGE_RANGE. For example, a WITHDRAW
     * request refused at tick 1000 is not retried before tick 1100.
     */
    private static final long ROUTE_FAILURE_BACKOFF_TICKS = 100;
    /**
     * Shorter back-off for ENGAGE_RANGE failures, so a melee defender whose path to a moving
     * target fails retries after 10 ticks instead of 100.
     */
    private static final long ENGAGEMENT_ROUTE_FAILURE_BACKOFF_TICKS = 10;
    /**
     * Grace window passed to GolemCapacityStabilityPolicy, which can hold on to a higher
     * reachable-golem count for this long after it drops.
     */
    private static final long GOLEM_CAPACITY_DROP_GRACE_TICKS = 40;
    /**
     * A loan whose stack cannot be found on its living borrower is closed only once more than this
     * many ticks have passed since it was borrowed.
     */
    private static final long MISSING_LOAN_GRACE_TICKS = 100;
    /**
     * Length of the shield lock-out written into SHIELD_DISABLED_UNTIL_TICKS when a protector's
     * block is broken through.
     */
    private static final long SHIELD_DISABLE_TICKS = 100;
    /**
     * RECOVERY must last at least this long before loans are counted and the settlement may return
     * to NORMAL.
     */
    private static final long MINIMUM_RECOVERY_TICKS = 100;
    /**
     * Shared throttle for the debug lines about threat filtering, role summaries, role rejections
     * and recovery waits.
     */
    private static final long STATUS_LOG_INTERVAL_TICKS = 100;
    /**
     * Settlement consolidation and the purge of recorded player block breaks both run on ticks
     * that are multiples of this value.
     */
    private static final long MAINTENANCE_INTERVAL_TICKS = 20;
    /**
     * Age above which RECENT_ATTACK_EVENTS entries are dropped. The purge itself runs only on the
     * 1200-tick sweep in tickWorld.
     */
    private static final long ATTACK_EVENT_MEMORY_TICKS = 20;
    /**
     * Default stamp for "never happened". It is half of Long.MIN_VALUE so that tick -
     * LONG_AGO_TICK stays positive without overflow: at tick 500 the difference is about 4.6e18,
     * which passes every throttle check.
     */
    private static final long LONG_AGO_TICK = Long.MIN_VALUE / 2;
    /**
     * The six equipment slots searched for a loaned stack. orderedLoanSlots puts the loan's own
     * slot first and keeps this order for the rest.
     */
    private static final List<class_1304> LOAN_EQUIPMENT_SLOTS = List.of(
            class_1304.field_6173, class_1304.field_6171, class_1304.field_6174,
            class_1304.field_6172, class_1304.field_6169, class_1304.field_6166);
    /**
     * Not final: applyConfig replaces this field and the three below it together, so tuning,
     * evaluator and role policy always come from the same config.
     */
    private static DefensiveConfig config = DefensiveConfig.current();
    private static DefenseTuning tuning = config.tuning();
    private static ThreatEvaluator threatEvaluator = new ThreatEvaluator(tuning);
    private static RolePolicy rolePolicy = config.rolePolicy();
    /**
     * A single planner instance shared by all settlements. mobilizeDefenders passes it fresh
     * inputs on every call.
     */
    private static final TargetAssignmentPlanner ASSIGNMENT_PLANNER = new TargetAssignmentPlanner();
    /**
     * Shared golem target planner. coordinateGolems supplies a per-settlement load map so golems
     * spread across targets.
     */
    private static final GolemDefensePlanner GOLEM_DEFENSE_PLANNER = new GolemDefensePlanner();
    /**
     * Tick of each defender's last melee swing, read by DefenderCombatPolicy.mayAttack with a
     * 20-tick cooldown. Entries older than 1200 ticks are pruned.
     */
    private static final Map<UUID, Long> LAST_ATTACK_TICKS = new HashMap<>();
    /**
     * Tick of each ranged defender's last shot, compared with config.rangedAttackIntervalTicks.
     */
    private static final Map<UUID, Long> LAST_RANGED_ATTACK_TICKS = new HashMap<>();
    /**
     * Tick of each support villager's last thrown potion, compared with
     * config.supportActionIntervalTicks.
     */
    private static final Map<UUID, Long> LAST_SUPPORT_ACTION_TICKS = new HashMap<>();
    /**
     * Tick until which a protector's shield may not be raised. The entry is removed in
     * updateShieldBlocking once that tick is reached, or when the villager unloads.
     */
    private static final Map<UUID, Long> SHIELD_DISABLED_UNTIL_TICKS = new HashMap<>();
    /**
     * Target each defender was last sent at. It gives the assignment planner the previous
     * pairings, and it tells clearEngagementRoute whether a defensive engagement is in progress.
     */
    private static final Map<UUID, UUID> LAST_DEFENDER_TARGETS = new HashMap<>();
    /**
     * Per-settlement stamp limiting the combat status debug line to one every 40 ticks.
     */
    private static final Map<UUID, Long> LAST_COMBAT_STATUS_TICKS = new HashMap<>();
    /**
     * Per-defender stamp limiting detailed combat trace lines to one every 40 ticks.
     */
    private static final Map<UUID, Long> LAST_COMBAT_TRACE_TICKS = new HashMap<>();
    /**
     * Per-settlement stamp limiting the raid activity debug line to one every 40 ticks.
     */
    private static final Map<UUID, Long> LAST_RAID_STATUS_TICKS = new HashMap<>();
    private static final Map<UUID, Long> LAST_THREAT_FILTER_TICKS = new HashMap<>();
    private static final Map<UUID, Long> LAST_ROLE_SUMMARY_TICKS = new HashMap<>();
    private static final Map<UUID, Long> LAST_RECOVERY_STATUS_TICKS = new HashMap<>();
    /**
     * Keyed by villager and rejection reason, so a villager rejected for a new reason is logged at
     * once even if another reason was logged recently.
     */
    private static final Map<RoleRejectionKey, Long> LAST_ROLE_REJECTION_TICKS = new HashMap<>();
    /**
     * Last time a route failure was logged per villager and intent, limiting failure lines to one
     * every 40 ticks.
     */
    private static final Map<RouteFailureKey, Long> LAST_ROUTE_FAILURE_TICKS = new HashMap<>();
    /**
     * Earliest tick at which a failed route may be attempted again, per villager and intent.
     * Removed on success or when the request is cleared.
     */
    private static final Map<RouteFailureKey, Long> ROUTE_RETRY_AFTER_TICKS = new HashMap<>();
    /**
     * The last route request per villager and intent, with its target and tick.
     * MovementRetryPolicy uses it to tell a repeat request from a new one.
     */
    private static final Map<RouteFailureKey, RouteRequestState> LAST_ROUTE_REQUESTS = new HashMap<>();
    /**
     * Last tick each victim/attacker pair was recorded, so one hit reported through both damage
     * and death hooks in the same tick escalates only once.
     */
    private static final Map<AttackKey, Long> RECENT_ATTACK_EVENTS = new HashMap<>();
    /**
     * Dimension plus packed position of blocks players are about to break, stamped with the tick.
     * onBlockChanged skips a repair when the stamp equals the current tick.
     */
    private static final Map<BlockChangeKey, Long> RECENT_PLAYER_BLOCK_CHANGES = new HashMap<>();
    /**
     * Golems whose target was chosen or confirmed by settlement defence, with the settlement,
     * target and anchor. The record decides later whether the target may be cleared.
     */
    private static final Map<UUID, GolemAssignment> GOLEM_ASSIGNMENTS = new HashMap<>();
    /**
     * The settlement and anchor each golem belongs to. A golem is rehomed whenever a scan or load
     * event finds it near a settlement.
     */
    private static final Map<UUID, GolemHome> GOLEM_HOMES = new HashMap<>();
    /**
     * One cached path reachability result per golem, for the target last checked.
     */
    private static final Map<UUID, GolemRouteCheck> GOLEM_ROUTE_CHECKS = new HashMap<>();
    /**
     * Per-settlement sample kept by GolemCapacityStabilityPolicy to smooth the reachable-golem
     * count between scans.
     */
    private static final Map<UUID, GolemCapacityStabilityPolicy.Sample> GOLEM_CAPACITY_SAMPLES = new HashMap<>();
    /**
     * Remembers which adult was handed each child, so the same pairing is reused across scans
     * until it is forgotten.
     */
    private static final GuardianHandoffTracker GUARDIAN_HANDOFFS = new GuardianHandoffTracker();

    private ServerDefenseCoordinator() {
    }

    /**
     * Must run before any hook fires: applyConfig fills the static config fields that every
     * handler reads, and only after that are the hooks registered.
     */
    public static void initialize(DefensiveConfig loadedConfig) {
        applyConfig(loadedConfig);

        // When a villager loads, it joins or founds a settlement at its anchor and the golems near
        // that anchor are adopted. A golem that loads joins the nearest settlement within
        // golemSearchRadius, if there is one.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            if (entity instanceof class_1646 villager) {
                DefenseSettlement settlement = DefensiveWorldState.get(level).getOrCreateNearby(
                        SettlementLocator.anchorFor(level, villager),
                        config.settlementRadius,
                        SETTLEMENT_VERTICAL_LINK_DISTANCE,
                        level.method_8510());
                adoptNearbyVillageGolems(level, settlement);
            } else if (entity instanceof class_1439 golem) {
                adoptGolemIfNearSettlement(level, golem);
            }
        });

        // Drops per-villager state and any guardian handoff where the villager is the child or the
        // recipient, so a reloaded villager starts fresh.
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
            if (entity instanceof class_1646 villager) {
                ServerAnimationCoordinator.remove(villager);
                SHIELD_DISABLED_UNTIL_TICKS.remove(villager.method_5667());
                LAST_DEFENDER_TARGETS.remove(villager.method_5667());
                GUARDIAN_HANDOFFS.forgetChild(villager.method_5667());
                GUARDIAN_HANDOFFS.forgetRecipient(villager.method_5667());
            }
            // Golem records are removed when the golem unloads. refreshGolemAssignments also drops
            // them for golems no longer found in the level.
            if (entity instanceof class_1439) {
                GOLEM_ASSIGNMENTS.remove(entity.method_5667());
                GOLEM_HOMES.remove(entity.method_5667());
                GOLEM_ROUTE_CHECKS.remove(entity.method_5667());
            }
            // Runs for every unloaded entity, not only villagers and golems: any golem assigned to
            // attack the unloaded entity loses that assignment.
            GOLEM_ASSIGNMENTS.entrySet().removeIf(entry -> entry.getValue().targetId().equals(entity.method_5667()));
        });

        // Handles blocked hits on protectors first, then passes any hit that actually did damage
        // to onVillagerDamaged as aggression.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamageTaken, damageTaken, blocked) -> {
            if (entity instanceof class_1646 victim && entity.method_37908() instanceof class_3218 level) {
                long tick = level.method_8510();
                // assignedRole returns null for villagers without an active role, so the
                // comparison with PROTECTOR is safe for civilians.
                if (blocked && assignedRole(level, victim.method_5667()) == DefenseRole.PROTECTOR) {
                    // Takes the entity from method_5529 and falls back to method_5526 when the
                    // first is null. Either may be null, which the later checks allow.
                    class_1297 attacker = source.method_5529() != null ? source.method_5529() : source.method_5526();
                    // The shield counts as broken only when the attacker is a class_1309 whose
                    // method_42149 returns true. The villager then drops its block at once and
                    // cannot raise it again for 100 ticks.
                    boolean shieldDisabled = attacker instanceof class_1309 livingAttacker
                            && livingAttacker.method_42149();
                    if (shieldDisabled) {
                        SHIELD_DISABLED_UNTIL_TICKS.put(victim.method_5667(), tick + SHIELD_DISABLE_TICKS);
                        stopShieldBlocking(victim);
                    }
                    ServerAnimationCoordinator.update(
                            victim,
                            shieldDisabled ? DefenseAnimation.BLOCK_RECOIL : DefenseAnimation.SHIELD_BLOCK,
                            tick,
                            attacker);
                    // When the shield was not disabled, the logged disabledUntil falls back to the
                    // current tick.
                    logCombatTrace(
                            "[shield] Protector {} blocked damage from {}; disabledUntil={}",
                            victim.method_5667(),
                            attacker == null ? "unknown" : attacker.method_5667(),
                            SHIELD_DISABLED_UNTIL_TICKS.getOrDefault(victim.method_5667(), tick));
                }
                // A block that absorbed the whole hit leaves damageTaken at 0. It plays the block
                // animation above but does not count as aggression.
                if (damageTaken <= 0.0F) {
                    return;
                }
                onVillagerDamaged(level, victim, source, tick);
            }
        });

        // Returns loaned stacks to their racks while the villager is still alive. The handler
        // always returns true, so it never cancels a death.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, damageAmount) -> {
            if (entity instanceof class_1646 villager && entity.method_37908() instanceof class_3218 level) {
                int returned = returnBorrowedEquipmentForVillager(level, villager, level.method_8510());
                if (returned > 0) {
                    DefensiveMod.LOGGER.debug("[equipment] Returned {} loaned stacks before villager {} died", returned, villager.method_5667());
                }
            }
            return true;
        });

        // Also records the killing blow as aggression. The same-tick check in recordAggression
        // stops a hit seen by both hooks from counting twice.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof class_1646 victim && entity.method_37908() instanceof class_3218 level) {
                onVillagerDamaged(level, victim, source, level.method_8510());
            }
        });

        // Stamps the position with the current tick. onBlockChanged skips a player's break in that
        // same tick and does not queue it for repair.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) -> {
            if (level instanceof class_3218 serverLevel) {
                RECENT_PLAYER_BLOCK_CHANGES.put(
                        new BlockChangeKey(serverLevel.method_27983().method_29177().toString(), pos.method_10063()),
                        serverLevel.method_8510());
            }
            // Returning true lets the break go ahead. This hook only records it.
            return true;
        });

        // Every server level gets its own tickWorld call at the end of its tick.
        ServerTickEvents.END_WORLD_TICK.register(ServerDefenseCoordinator::tickWorld);
    }

    /**
     * Only living attackers other than the victim can count, and never when method_7325 is true.
     * Players are classified before isClassifiedAggressor runs, because that method rejects
     * class_1657 entities.
     */
    private static void onVillagerDamaged(class_3218 level, class_1646 victim, class_1282 source, long tick) {
        class_1297 attackerEntity = source.method_5529();

        if (!(attackerEntity instanceof class_1309 attacker) || attacker == victim || attackerEntity.method_7325()) {
            return;
        }

        AggressorKind kind;
        if (attackerEntity instanceof class_3222) {
            kind = AggressorKind.HOSTILE_PLAYER;
        } else if (attackerEntity instanceof class_3763) {
            kind = AggressorKind.RAID_PARTICIPANT;
        } else if (isClassifiedAggressor(attacker)) {
            kind = AggressorKind.HOSTILE_MOB;
        } else {
            return;
        }

        recordAggression(level, victim, attacker, kind, tick);
    }

    /**
     * Escalates a settlement straight away, without waiting for the next scan.
     */
    private static void recordAggression(class_3218 level, class_1646 victim, class_1309 attacker, AggressorKind kind, long tick) {
        AttackKey eventKey = new AttackKey(victim.method_5667(), attacker.method_5667());
        // Deduplicates per victim/attacker pair within one tick. For example, a killing blow at
        // tick 500 reaches here from AFTER_DAMAGE and again from AFTER_DEATH; the second call sees
        // 500 already stored and returns.
        if (RECENT_ATTACK_EVENTS.getOrDefault(eventKey, Long.MIN_VALUE) == tick) {
            return;
        }

        RECENT_ATTACK_EVENTS.put(eventKey, tick);
        DefensiveWorldState state = DefensiveWorldState.get(level);
        // Merges overlapping settlement records first, so the lookup below finds the merged record
        // rather than a soon-stale duplicate.
        state.consolidateNearby(config.settlementRadius, SETTLEMENT_VERTICAL_LINK_DISTANCE, tick);
        // Looks up to 1.5 times the settlement radius from the victim; with a radius of 48 that is
        // 72 blocks. Only when no settlement lies that close does it create one at the victim's
        // anchor.
        DefenseSettlement settlement = state.nearest(victim.method_24515(), config.settlementRadius * 1.5)
                .orElseGet(() -> state.getOrCreateNearby(SettlementLocator.anchorFor(level, victim),
                        config.settlementRadius,
                        SETTLEMENT_VERTICAL_LINK_DISTANCE,
                        tick));

        // The victim-to-attacker distance becomes the snapshot's vulnerable distance.
        // victimDamaged is true, so the next scan treats this attacker as already confirmed.
        AggressorSnapshot aggressor = snapshot(attacker, kind, victim.method_19538().method_1022(attacker.method_19538()), true);
        settlement.activeAggressors().put(attacker.method_5667(), aggressor);
        if (kind == AggressorKind.HOSTILE_PLAYER) {
            settlement.hostilePlayers().put(attacker.method_5667(), tick);
            // The victim's packed position is kept as the incident origin. Later pursuit-boundary
            // checks for this player are centred there rather than on the settlement anchor.
            settlement.hostilePlayerOrigins().put(attacker.method_5667(), victim.method_24515().method_10063());
        }
        // Makes the settlement due on the next tickWorld pass regardless of its scan interval.
        settlement.requestImmediateScan(tick);

        // The defender list is rebuilt from current equipment and rack stock. nearbyGolems also
        // re-registers the homes of the golems it finds.
        ThreatAssessment assessment = threatEvaluator.evaluate(new ThreatContext(
                List.copyOf(settlement.activeAggressors().values()),
                currentDefenders(level, settlement, nearbyVillagers(level, state, settlement)),
                nearbyGolems(level, state, settlement).size(),
                victim.method_6109(),
                hasOwnedActiveRaid(level, state, settlement),
                false));

        // Read before applyAssessment so a transition can be detected below.
        SettlementState before = settlement.stateMachine().state();
        settlement.stateMachine().applyAssessment(assessment, tick);
        // The danger record keeps the attacker, its type id, the victim's packed position, the
        // tick, the threat score and the reason.
        settlement.dangerMemory().add(new DangerRecord(
                attacker.method_5667(),
                aggressor.entityTypeId(),
                victim.method_24515().method_10063(),
                tick,
                assessment.threatScore(),
                1,
                assessment.reason()), tick);
        // Called after the settlement changes here, as at the other places in this file that
        // change persisted settlement data.
        state.method_80();

        // Fires the cue and the lifecycle event on a state change, and also on a hard escalation
        // when the state stays the same. The player id is attached only for hostile players.
        if (before != settlement.stateMachine().state() || assessment.hardEscalation()) {
            DefenseCueManager.onTransition(level, settlement, before, settlement.stateMachine().state(), tick);
            DefensiveVillagersApi.emit(new DefenseLifecycleEvent(
                    level,
                    settlement.id(),
                    settlement.stateMachine().state(),
                    assessment.reason(),
                    kind == AggressorKind.HOSTILE_PLAYER ? Optional.of(attacker.method_5667()) : Optional.empty(),
                    tick));
        }

        DefensiveMod.LOGGER.debug(
                "[state] Settlement {} escalated to {} because {}", settlement.id(), settlement.stateMachine().state(), assessment.reason());
    }

    /**
     * Runs once per level per tick. Golem assignments are checked every tick, while settlement
     * scans follow their own intervals.
     */
    private static void tickWorld(class_3218 level) {
        // Handles GeneratedArmoryMarkers for this level before any settlement is evaluated.
        GeneratedArmoryMarkers.process(level);
        DefensiveWorldState worldState = DefensiveWorldState.get(level);
        long tick = level.method_8510();
        // Drops stale golem homes and assignments for this dimension before any settlement
        // re-targets its golems.
        refreshGolemAssignments(level);

        if (tick % MAINTENANCE_INTERVAL_TICKS == 0) {
            int merged = worldState.consolidateNearby(config.settlementRadius, SETTLEMENT_VERTICAL_LINK_DISTANCE, tick);
            if (merged > 0) {
                DefensiveMod.LOGGER.debug("[state] Consolidated {} overlapping settlement records", merged);
            }
        }
        // A settlement is due when it owns an active raid, or when its scan interval has passed. A
        // requested immediate scan is expected to show up through lastScanTick.
        List<DefenseSettlement> due = worldState.settlements().stream()
                .filter(settlement -> hasOwnedActiveRaid(level, worldState, settlement) || tick - settlement.lastScanTick() >= scanInterval(settlement.stateMachine().state()))
                .sorted(Comparator.comparing((DefenseSettlement settlement) -> !hasOwnedActiveRaid(level, worldState, settlement))
                        .thenComparing(DefenseSettlement::id))
                .toList();
        int processed = 0;
        for (DefenseSettlement settlement : due) {
            // Only settlements that were actually evaluated count toward the budget. Settlements
            // without villagers return false and do not use up a slot.
            if (processed >= config.maximumSettlementsPerTick) {
                break;
            }
            if (evaluateSettlement(level, worldState, settlement, tick)) {
                processed++;
            }
        }

        // Every 1200 ticks, stamps and caches older than their limits are pruned so the maps do
        // not keep dead entities forever.
        if (tick % 1200 == 0) {
            LAST_ATTACK_TICKS.entrySet().removeIf(entry -> tick - entry.getValue() > 1200);
            RECENT_ATTACK_EVENTS.entrySet().removeIf(entry -> tick - entry.getValue() > ATTACK_EVENT_MEMORY_TICKS);
            GOLEM_ROUTE_CHECKS.entrySet().removeIf(entry -> tick - entry.getValue().checkedAtTick() > 1200);
            GOLEM_CAPACITY_SAMPLES.entrySet().removeIf(entry ->
                    tick - entry.getValue().lastConfirmedTick() > 1200);
            LAST_ROUTE_FAILURE_TICKS.entrySet().removeIf(entry -> tick - entry.getValue() > 1200);
            ROUTE_RETRY_AFTER_TICKS.entrySet().removeIf(entry -> tick - entry.getValue() > 1200);
            LAST_ROUTE_REQUESTS.entrySet().removeIf(entry -> tick - entry.getValue().requestedAtTick() > 1200);
            LAST_THREAT_FILTER_TICKS.entrySet().removeIf(entry -> tick - entry.getValue() > 1200);
            LAST_ROLE_SUMMARY_TICKS.entrySet().removeIf(entry -> tick - entry.getValue() > 1200);
            LAST_ROLE_REJECTION_TICKS.entrySet().removeIf(entry -> tick - entry.getValue() > 1200);
            LAST_COMBAT_TRACE_TICKS.entrySet().removeIf(entry -> tick - entry.getValue() > 1200);
        }
        if (tick % MAINTENANCE_INTERVAL_TICKS == 0) {
            // Keeps the player break stamps for just over 2 ticks, since only a same-tick match is
            // ever checked.
            RECENT_PLAYER_BLOCK_CHANGES.entrySet().removeIf(
                    entry -> tick - entry.getValue() > 2);
        }
    }

    /**
     * Returns false, and records no work, when the settlement has no villagers. Otherwise it
     * rebuilds the aggressor set, applies a new threat assessment and runs the behaviour for the
     * resulting state.
     */
    private static boolean evaluateSettlement(class_3218 level, DefensiveWorldState worldState, DefenseSettlement settlement, long tick) {
        List<class_1646> villagers = nearbyVillagers(level, worldState, settlement);
        // Stamping the scan tick even when empty keeps an abandoned settlement from being due
        // again until its interval passes.
        if (villagers.isEmpty()) {
            settlement.setLastScanTick(tick);
            return false;
        }

        settlement.setLastScanTick(tick);
        List<class_1439> golems = nearbyGolems(level, worldState, settlement);
        // Generated racks are stocked, expired hostile players dropped and missing loans settled
        // before roles are chosen, so the equipment counts below are current.
        provisionGeneratedArmory(level, settlement, villagers);
        refreshHostilePlayers(level, settlement, tick);
        reconcileMissingLoans(level, settlement, tick);
        // The raid found at the anchor counts for this settlement only when method_16504 holds and
        // the world state assigns the raid's centre to this settlement.
        class_3765 directRaid = level.method_19502(settlement.anchor());
        List<class_3763> raidParticipants = activeRaidParticipants(level, settlement, directRaid);
        boolean ownedDirectRaid = directRaid != null
                && directRaid.method_16504()
                && worldState.owns(settlement, directRaid.method_16495());
        // Taken from the previous scan's snapshots before they are cleared below. A confirmed
        // attacker keeps victimDamaged for as long as later scans keep finding it.
        Set<UUID> recentlyConfirmedAggressors = settlement.activeAggressors().values().stream()
                .filter(AggressorSnapshot::victimDamaged)
                .map(AggressorSnapshot::entityId)
                .collect(Collectors.toUnmodifiableSet());
        // Insertion order matters: claimed raiders go in first, so they take priority within
        // maximumEntitiesPerScan over ordinary hostiles.
        Map<UUID, class_1309> scannedById = new LinkedHashMap<>();
        for (class_3763 raider : raidParticipants) {
            if (scannedById.size() >= config.maximumEntitiesPerScan) {
                break;
            }
            boolean insideBoundary = DefenseEngagementPolicy.targetWithinSettlementBoundary(
                    position(settlement.anchor().method_46558()),
                    position(raider.method_19538()),
                    config.pursuitBoundary,
                    SETTLEMENT_VERTICAL_LINK_DISTANCE);
            // RaidOwnershipPolicy decides from three facts: the raider is inside the pursuit
            // boundary, its position belongs to this settlement, and it has recently hurt
            // something here.
            boolean claimedHere = RaidOwnershipPolicy.claimsParticipant(
                    insideBoundary,
                    worldState.owns(settlement, raider.method_24515()),
                    recentlyConfirmedAggressors.contains(raider.method_5667()));
            if (claimedHere) {
                scannedById.put(raider.method_5667(), raider);
            }
        }
        // Only raiders have been added so far, so this is the number of claimed raid participants.
        long claimedRaidParticipants = scannedById.values().stream().filter(class_3763.class::isInstance).count();
        boolean activeRaid = RaidOwnershipPolicy.activeForSettlement(ownedDirectRaid, claimedRaidParticipants);
        // Looks in a box reaching settlementRadius horizontally and 24 blocks vertically around
        // the anchor. Raiders found this way are kept only if their position belongs to this
        // settlement or they are already confirmed.
        List<class_1309> discoveredOrdinaryAggressors = level.method_8390(
                        class_1309.class,
                        new class_238(settlement.anchor()).method_1009(config.settlementRadius, 24.0, config.settlementRadius),
                        ServerDefenseCoordinator::isClassifiedAggressor).stream()
                .filter(candidate -> !(candidate instanceof class_3763)
                        || worldState.owns(settlement, candidate.method_24515())
                        || recentlyConfirmedAggressors.contains(candidate.method_5667()))
                .limit(config.maximumEntitiesPerScan)
                .toList();
        // Drops hostiles that are neither confirmed nor targeting a protected entity unless they
        // are close enough to a villager.
        List<class_1309> ordinaryAggressors = discoveredOrdinaryAggressors.stream()
                .filter(candidate -> ambientThreatRelevant(
                        candidate,
                        villagers,
                        golems,
                        recentlyConfirmedAggressors.contains(candidate.method_5667())))
                .toList();
        // Logs only when something was filtered, and at most once per STATUS_LOG_INTERVAL_TICKS
        // per settlement.
        if (discoveredOrdinaryAggressors.size() != ordinaryAggressors.size()
                && tick - LAST_THREAT_FILTER_TICKS.getOrDefault(
                        settlement.id(), LONG_AGO_TICK) >= STATUS_LOG_INTERVAL_TICKS) {
            LAST_THREAT_FILTER_TICKS.put(settlement.id(), tick);
            DefensiveMod.LOGGER.debug(
                    "[threat] Settlement {} ignored {} ambient hostiles; active local hostiles={}",
                    settlement.id(),
                    discoveredOrdinaryAggressors.size() - ordinaryAggressors.size(),
                    ordinaryAggressors.size());
        }
        for (class_1309 aggressor : ordinaryAggressors) {
            if (scannedById.size() >= config.maximumEntitiesPerScan) {
                break;
            }
            // putIfAbsent keeps the raider entry when a raider also appears among the ordinary
            // hostiles.
            scannedById.putIfAbsent(aggressor.method_5667(), aggressor);
        }
        List<class_1309> scannedAggressors = List.copyOf(scannedById.values());
        // Logs raid activity at most every 40 ticks per settlement, even when none of the nearby
        // raiders were claimed.
        if ((activeRaid || !raidParticipants.isEmpty())
                && tick - LAST_RAID_STATUS_TICKS.getOrDefault(settlement.id(), LONG_AGO_TICK)
                >= 40) {
            LAST_RAID_STATUS_TICKS.put(settlement.id(), tick);
            DefensiveMod.LOGGER.debug(
                    "[raid] Settlement {} observed raid activity: awarenessParticipants={}, claimedParticipants={}, ownsCenter={}, activeForSettlement={}",
                    settlement.id(),
                    raidParticipants.size(),
                    claimedRaidParticipants,
                    ownedDirectRaid,
                    activeRaid);
        }
        // Adds this scan's classified entity count to the settlement's running total.
        settlement.addClassifiedEntities(scannedAggressors.size());

        // Rebuilt from scratch: aggressors not found again in this scan drop out, except hostile
        // players, which are added back from hostilePlayers below.
        settlement.activeAggressors().clear();
        for (class_1309 aggressor : scannedAggressors) {
            AggressorKind kind = aggressor instanceof class_3763 ? AggressorKind.RAID_PARTICIPANT : AggressorKind.HOSTILE_MOB;
            // villagers is known to be non-empty here, so the minimum distance exists and the
            // orElse fallback is not reached.
            double vulnerableDistance = villagers.stream()
                    .mapToDouble(villager -> villager.method_5739(aggressor))
                    .min()
                    .orElse(config.settlementRadius);
            settlement.activeAggressors().put(aggressor.method_5667(), snapshot(aggressor, kind, vulnerableDistance,
                    recentlyConfirmedAggressors.contains(aggressor.method_5667())));
        }
        // A remembered hostile player counts only while online in this same level, passing the
        // method_5805 check, and inside the boundary around where the incident happened.
        for (UUID playerId : settlement.hostilePlayers().keySet()) {
            class_3222 player = level.method_8503().method_3760().method_14602(playerId);
            if (player != null
                    && player.method_37908() == level
                    && player.method_5805()
                    && confirmedPlayerWithinDefenceArea(settlement, player)) {
                settlement.activeAggressors().put(playerId,
                        snapshot(player, AggressorKind.HOSTILE_PLAYER, nearestVillagerDistance(player, villagers), true));
            }
        }

        List<DefenderSnapshot> defenders = currentDefenders(level, settlement, villagers);
        // A child is at risk when any loaded aggressor is within squared distance 100, that is 10
        // blocks, of it.
        boolean childAtRisk = villagers.stream()
                .filter(class_1296::method_6109)
                .anyMatch(child -> settlement.activeAggressors().values().stream().anyMatch(aggressor -> {
                    class_1297 entity = level.method_14190(aggressor.entityId());
                    return entity != null && entity.method_5858(child) <= 100.0;
                }));
        // The stable count from GolemCapacityStabilityPolicy, not the raw count, so one failed
        // path check does not at once lower defence capacity.
        int reachableGolemCount = reachableDefenseGolems(level, settlement, golems, tick);
        ThreatAssessment assessment = threatEvaluator.evaluate(new ThreatContext(
                List.copyOf(settlement.activeAggressors().values()),
                defenders,
                reachableGolemCount,
                childAtRisk,
                activeRaid,
                false));

        SettlementState before = settlement.stateMachine().state();
        settlement.stateMachine().applyAssessment(assessment, tick);
        // Roles are assigned only in states where DefensiveDutyPolicy enables duties. Otherwise
        // they are cleared, which also ends trade blocking through assignedRole.
        if (DefensiveDutyPolicy.assignmentsActive(settlement.stateMachine().state())) {
            assignRoles(level, settlement, villagers, tick);
        } else {
            settlement.assignments().clear();
        }

        // Runs after roles are assigned, so the state behaviour sees this scan's assignments.
        runCurrentState(level, settlement, villagers, golems, tick);

        if (settlement.stateMachine().state() == SettlementState.RECOVERY) {
            processRepairs(level, worldState, settlement, villagers, tick);
        }

        // Once 100 ticks of recovery have passed, RecoveryCompletionPolicy also needs the
        // outstanding loans to be cleared. For example, a settlement that entered RECOVERY at 1000
        // and still has 2 loans at 1100 stays in RECOVERY and logs the wait.
        if (settlement.stateMachine().state() == SettlementState.RECOVERY
                && tick - settlement.stateMachine().enteredAtTick() >= MINIMUM_RECOVERY_TICKS) {
            int outstandingLoans = outstandingLoanCount(level, settlement);
            if (!RecoveryCompletionPolicy.mayComplete(
                    tick - settlement.stateMachine().enteredAtTick(),
                    MINIMUM_RECOVERY_TICKS,
                    outstandingLoans)) {
                if (tick - LAST_RECOVERY_STATUS_TICKS.getOrDefault(settlement.id(), LONG_AGO_TICK)
                        >= STATUS_LOG_INTERVAL_TICKS) {
                    LAST_RECOVERY_STATUS_TICKS.put(settlement.id(), tick);
                    DefensiveMod.LOGGER.debug(
                            "[recovery] Settlement {} is waiting for {} equipment loans to return",
                            settlement.id(),
                            outstandingLoans);
                }
            } else {
                // Clearing the stamp lets the next recovery's wait message log immediately.
                LAST_RECOVERY_STATUS_TICKS.remove(settlement.id());
                settlement.stateMachine().completeRecovery(tick);
                settlement.assignments().clear();
                // The event reports NORMAL with reason recovery_complete. The cue for the same
                // change is sent by the transition check below.
                DefensiveVillagersApi.emit(new DefenseLifecycleEvent(level, settlement.id(), SettlementState.NORMAL, "recovery_complete", Optional.empty(), tick));
            }
        }

        // Covers changes made both by applyAssessment and by completeRecovery in this same call.
        if (before != settlement.stateMachine().state()) {
            DefenseCueManager.onTransition(level, settlement, before, settlement.stateMachine().state(), tick);
            DefensiveMod.LOGGER.debug(
                    "[state] Settlement {}: {} -> {} ({}; threat={}, capacity={}, reachableGolems={})",
                    settlement.id(),
                    before,
                    settlement.stateMachine().state(),
                    settlement.stateMachine().transitionReason(),
                    assessment.threatScore(),
                    assessment.defenceCapacity(),
                    reachableGolemCount);
        }
        worldState.method_80();
        return true;
    }

    /**
     * Maps the current settlement state to the per-villager and per-golem behaviour for this scan.
     */
    private static void runCurrentState(
            class_3218 level, DefenseSettlement settlement,
            List<class_1646> villagers, List<class_1439> golems, long tick) {
        switch (settlement.stateMachine().state()) {
            // Alert only turns villagers toward the nearest aggressor and plays the alert
            // animation. Golems are released and no movement is requested.
            case LOCAL_ALERT -> {
                releaseGolemAssignments(level, settlement);
                villagers.forEach(villager -> {
                    stopShieldBlocking(villager);
                    faceNearestAggressor(level, settlement, villager);
                    ServerAnimationCoordinator.update(villager, DefenseAnimation.ALERT, tick, null);
                });
            }
            // Both combat states mobilize defenders and golems. Only FULL_DEFENCE also moves
            // civilians and children to shelter.
            case LOCAL_SKIRMISH, FULL_DEFENCE -> {
                mobilizeDefenders(level, settlement, villagers, tick);
                coordinateGolems(level, settlement, golems, tick);
                if (settlement.stateMachine().state() == SettlementState.FULL_DEFENCE) {
                    protectCivilians(level, settlement, villagers);
                }
            }
            // Golems are released and shields lowered, then role holders pull back while civilians
            // are sheltered.
            case WITHDRAWAL -> {
                releaseGolemAssignments(level, settlement);
                villagers.forEach(ServerDefenseCoordinator::stopShieldBlocking);
                withdrawToGolemOrShelter(settlement, villagers, golems);
                protectCivilians(level, settlement, villagers);
            }
            // Loans are returned on every recovery scan, and recovery cannot finish until the last
            // loan is closed. Movement and guardian pairings are cleared so villagers go back to
            // their own routines.
            case RECOVERY -> {
                releaseGolemAssignments(level, settlement);
                clearGuardianHandoffs(villagers);
                returnBorrowedEquipment(level, settlement, tick);
                villagers.forEach(villager -> {
                    stopShieldBlocking(villager);
                    clearDefensiveMovement(villager);
                    ServerAnimationCoordinator.update(villager, DefenseAnimation.RETURN_EQUIPMENT, tick, null);
                });
            }
            // Pairings and golem assignments left over from an earlier state are cleared before
            // the peacetime patrol runs.
            case NORMAL -> {
                releaseGolemAssignments(level, settlement);
                clearGuardianHandoffs(villagers);
                villagers.forEach(ServerDefenseCoordinator::stopShieldBlocking);
                runNormalPatrol(level, settlement, villagers, tick);
            }
            default -> {
            }
        }
    }

    /**
     * Chooses each villager's role in two passes: first with equipment assumed available, to find
     * the role it could take; then again with whether that role's kit could actually be reserved
     * from the shared pool.
     */
    private static void assignRoles(class_3218 level, DefenseSettlement settlement, List<class_1646> villagers, long tick) {
        settlement.assignments().clear();
        if (villagers.isEmpty()) {
            return;
        }

        // One pool for the whole settlement. Each successful reservation uses it up, so two
        // villagers cannot both count on the last item on a rack.
        List<ArmoryRackBlockEntity> settlementArmories = armories(level, settlement);
        EquipmentAvailability equipmentPool = equipmentAvailability(settlementArmories);
        int configuredCandidates = 0;
        Map<String, Integer> rejectionCounts = new LinkedHashMap<>();
        for (class_1646 villager : villagers) {
            // The profession's registry id as a string. It is the key into the role mappings and
            // the value compared with ids such as minecraft:armorer.
            String profession = class_7923.field_41195.method_10221(villager.method_7231().method_16924()).toString();
            DefenseRole configuredRole = rolePolicy.mappings().get(profession);
            if (configuredRole != null) {
                configuredCandidates++;
            }
            // Profile arguments in order: id, profession, adult (not a child), health ratio,
            // liveness, two false flags, and equipment assumed available.
            VillagerProfile eligibleProfile = new VillagerProfile(
                    villager.method_5667(), profession, !villager.method_6109(), healthRatio(villager),
                    villager.method_5805(), false, false, true);
            DefenseRole candidate = rolePolicy.selectRole(eligibleProfile);
            boolean equipmentAvailable = reserveRoleEquipment(villager, candidate, equipmentPool);
            DefenseRole role = rolePolicy.selectRole(new VillagerProfile(
                    villager.method_5667(), profession, !villager.method_6109(), healthRatio(villager), villager.method_5805(),
                    false, false, equipmentAvailable));
            // Villagers without a configured mapping are left out of the rejection counts, so the
            // summary only covers professions meant to defend.
            if (role != DefenseRole.CIVILIAN) {
                settlement.assignments().put(villager.method_5667(), role);
            } else if (configuredRole != null) {
                String reason = roleRejectionReason(villager, configuredRole, equipmentAvailable);
                rejectionCounts.merge(reason, 1, Integer::sum);
                logRoleRejection(settlement, villager, profession, configuredRole, reason, tick);
            }
        }
        // The summary is logged only when nobody got a role outside NORMAL, at most once per
        // STATUS_LOG_INTERVAL_TICKS.
        if (settlement.assignments().isEmpty()
                && settlement.stateMachine().state() != SettlementState.NORMAL
                && tick - LAST_ROLE_SUMMARY_TICKS.getOrDefault(
                        settlement.id(), LONG_AGO_TICK) >= STATUS_LOG_INTERVAL_TICKS) {
            LAST_ROLE_SUMMARY_TICKS.put(settlement.id(), tick);
            DefensiveMod.LOGGER.debug(
                    "[roles] Settlement {} assigned no defense roles: villagers={}, configuredCandidates={}, rejected={}, armories={}",
                    settlement.id(),
                    villagers.size(),
                    configuredCandidates,
                    rejectionCounts,
                    settlementArmories.size());
        }
    }

    /**
     * Builds the defender list for threat evaluation. It uses its own fresh pool, so reservations
     * here do not affect assignRoles.
     */
    private static List<DefenderSnapshot> currentDefenders(class_3218 level, DefenseSettlement settlement, List<class_1646> villagers) {
        EquipmentAvailability equipmentPool = equipmentAvailability(armories(level, settlement));
        List<DefenderSnapshot> defenders = new ArrayList<>();
        for (class_1646 villager : villagers) {
            String profession = class_7923.field_41195
                    .method_10221(villager.method_7231().method_16924()).toString();
            VillagerProfile eligibleProfile = new VillagerProfile(
                    villager.method_5667(), profession, !villager.method_6109(), healthRatio(villager),
                    villager.method_5805(), false, false, true);
            DefenseRole candidate = rolePolicy.selectRole(eligibleProfile);
            boolean equipped = hasEquippedRoleEquipment(villager, candidate);
            // A villager already holding its kit is counted without reserving anything, which
            // leaves rack stock for others.
            boolean equipmentAvailable = equipped || reserveRoleEquipment(villager, candidate, equipmentPool);
            DefenseRole role = rolePolicy.selectRole(new VillagerProfile(
                    villager.method_5667(), profession, !villager.method_6109(), healthRatio(villager),
                    villager.method_5805(), false, false, equipmentAvailable));
            if (role.combatRole()) {
                // Readiness is 0.8 for villagers already equipped and 0.5 for those who would
                // still have to borrow.
                defenders.add(new DefenderSnapshot(
                        villager.method_5667(), role, healthRatio(villager), equipped ? 0.8 : 0.5, true, true));
            }
        }
        return List.copyOf(defenders);
    }

    /**
     * Pairs role holders with live aggressors and runs one combat step per villager. Support
     * villagers reposition and throw potions, ranged villagers keep their distance and shoot, and
     * the other roles pursue and strike in melee.
     */
    private static void mobilizeDefenders(class_3218 level, DefenseSettlement settlement, List<class_1646> villagers, long tick) {
        List<DefenderSnapshot> defenders = villagers.stream()
                .filter(candidate -> settlement.assignments().containsKey(candidate.method_5667()))
                .map(candidate -> new DefenderSnapshot(
                        candidate.method_5667(), settlement.assignments().get(candidate.method_5667()),
                        healthRatio(candidate), 0.8, true, true))
                .toList();
        Map<UUID, class_1309> targetEntities = new HashMap<>();
        // The map step fills targetEntities as a side effect, and the filter right after it reads
        // the map for the same element. Aggressors that are not loaded or fail method_5805 are
        // dropped, and every kept weight is at least 0.1.
        List<ThreatTarget> targets = settlement.activeAggressors().values().stream()
                .map(aggressor -> {
                    class_1297 entity = level.method_14190(aggressor.entityId());
                    if (entity instanceof class_1309 living && living.method_5805()) {
                        targetEntities.put(aggressor.entityId(), living);
                    }
                    return new ThreatTarget(aggressor.entityId(), Math.max(0.1, aggressor.baseWeight()));
                })
                .filter(target -> targetEntities.containsKey(target.aggressorId()))
                .toList();

        Map<UUID, class_1646> defenderEntities = new HashMap<>();
        villagers.forEach(villager -> defenderEntities.put(villager.method_5667(), villager));
        // A previous pairing is offered to the planner only when that target is still alive this
        // scan.
        Map<UUID, UUID> previousAssignments = new HashMap<>();
        for (DefenderSnapshot defender : defenders) {
            UUID previousTarget = LAST_DEFENDER_TARGETS.get(defender.villagerId());
            if (previousTarget != null && targetEntities.containsKey(previousTarget)) {
                previousAssignments.put(defender.villagerId(), previousTarget);
            }
        }
        // The planner's cost is the squared distance between defender and target. It is infinite
        // when either entity is missing.
        Map<UUID, UUID> assignments = ASSIGNMENT_PLANNER.assign(
                defenders,
                targets,
                previousAssignments,
                (defenderId, aggressorId) -> {
                    class_1646 defenderEntity = defenderEntities.get(defenderId);
                    class_1309 aggressor = targetEntities.get(aggressorId);
                    return defenderEntity != null && aggressor != null
                            ? defenderEntity.method_5858(aggressor)
                            : Double.POSITIVE_INFINITY;
                });
        if (tick - LAST_COMBAT_STATUS_TICKS.getOrDefault(settlement.id(), LONG_AGO_TICK) >= 40) {
            LAST_COMBAT_STATUS_TICKS.put(settlement.id(), tick);
            DefensiveMod.LOGGER.debug(
                    "[combat] Settlement {} status: roles={}, frontLine={}, targets={}, planned={}",
                    settlement.id(),
                    settlement.assignments().size(),
                    defenders.stream().filter(snapshot -> snapshot.role().frontLineRole()).count(),
                    targets.size(),
                    assignments.size());
        }

        for (class_1646 villager : villagers) {
            DefenseRole role = settlement.assignments().get(villager.method_5667());
            // Villagers without a role lower their shield, and only those with a recorded
            // defensive target have their engagement cleared.
            if (role == null) {
                stopShieldBlocking(villager);
                if (LAST_DEFENDER_TARGETS.containsKey(villager.method_5667())) {
                    clearEngagementRoute(villager);
                }
                continue;
            }
            // Calling this stamps the tick, so at most one detailed trace per defender is logged
            // every 40 ticks.
            boolean traceDue = combatTraceDue(villager.method_5667(), tick);
            stabilizeDefenderBrain(villager);
            // Returns true only when a weapon was borrowed this tick. Attacking or firing then
            // waits one scan while the draw animation plays.
            boolean equippedThisTick = equipForRole(level, settlement, villager, role, tick);

            // Support villagers never take a target from the planner. They stand by the nearest
            // front-line defender and throw potions.
            if (role == DefenseRole.SUPPORT) {
                stopShieldBlocking(villager);
                if (LAST_DEFENDER_TARGETS.containsKey(villager.method_5667())) {
                    clearEngagementRoute(villager);
                }
                ServerAnimationCoordinator.update(villager, DefenseAnimation.SUPPORT_ACTION, tick, null);
                positionSupportVillager(level, settlement, villagers, villager, tick);
                continue;
            }

            UUID targetId = assignments.get(villager.method_5667());
            class_1309 target = targetId == null ? null : level.method_14190(targetId) instanceof class_1309 living ? living : null;
            // The planner left this defender without a target, or the target died. It stops
            // engaging and falls back to a guard post or stands still.
            if (target == null || !target.method_5805()) {
                stopShieldBlocking(villager);
                clearEngagementRoute(villager);
                if (traceDue) {
                    logCombatTrace(
                            "[combat-trace] Defender {} settlement={} role={} has no live target; plannedTargets={} weapon={}",
                            villager.method_5667(),
                            settlement.id(),
                            role,
                            assignments.size(),
                            class_7923.field_41178.method_10221(villager.method_6047().method_7909()));
                }
                holdDefensivePosition(level, settlement, villager, tick);
                continue;
            }
            // A target that has left the pursuit boundary is given up, so defenders are not drawn
            // away from the settlement.
            if (!targetWithinDefenceArea(settlement, target)) {
                stopShieldBlocking(villager);
                if (traceDue) {
                    logCombatTrace(
                            "[combat-trace] Defender {} refused target {} outside settlement boundary; anchor={} "
                                    + "target={} boundary={}",
                            villager.method_5667(),
                            target.method_5667(),
                            settlement.anchor(),
                            target.method_24515(),
                            config.pursuitBoundary);
                }
                clearEngagementRoute(villager);
                holdDefensivePosition(level, settlement, villager, tick);
                continue;
            }

            // Recorded before combat so that next scan the planner can keep this pairing.
            LAST_DEFENDER_TARGETS.put(villager.method_5667(), target.method_5667());
            villager.method_5980(target);
            if (equippedThisTick) {
                ServerAnimationCoordinator.update(villager, DefenseAnimation.WEAPON_DRAW, tick, target);
            }
            if (role == DefenseRole.RANGED) {
                stopShieldBlocking(villager);
                // Skips firing in the tick the weapon was drawn. Ranged movement also waits until
                // the next scan.
                if (!equippedThisTick) {
                    runRangedDefence(level, settlement, villager, target, tick);
                }
                continue;
            }

            if (!equippedThisTick) {
                ServerAnimationCoordinator.update(
                        villager,
                        role == DefenseRole.PROTECTOR
                                ? DefenseAnimation.SHIELD_READY
                                : DefenseAnimation.MELEE_READY,
                        tick,
                        target);
            }
            villager.method_5988().method_6226(target, 30.0F, 30.0F);
            double targetDistanceSquared = villager.method_5858(target);
            // Reach is checked by intersecting bounding boxes, not by distance, so large targets
            // count as within reach from farther away.
            boolean targetWithinMeleeReach = villager.method_5829()
                    .method_1014(MELEE_CONTACT_PADDING)
                    .method_994(target.method_5829());
            // Besides reach and the just-drawn check, a swing needs 20 ticks since the last one. A
            // defender that never swung passes at once because of LONG_AGO_TICK.
            boolean readyToAttack = DefenderCombatPolicy.mayAttack(
                    targetWithinMeleeReach,
                    equippedThisTick,
                    tick,
                    LAST_ATTACK_TICKS.getOrDefault(villager.method_5667(), LONG_AGO_TICK),
                    20L);
            // The shield is updated before the pursue or strike choice, so a protector can block
            // while still closing in.
            updateShieldBlocking(villager, role, true, readyToAttack, tick);
            if (DefenderCombatPolicy.shouldPursue(targetWithinMeleeReach)) {
                // Pursuit requests are deduplicated and backed off by the retry policy. For
                // ENGAGE_RANGE the back-off after a failure is 10 ticks.
                boolean routeAccepted = requestMoveToEntity(
                        level,
                        settlement,
                        villager,
                        MovementIntentType.ENGAGE_RANGE,
                        target,
                        0.75,
                        MELEE_PATH_COMPLETION_RANGE);
                if (traceDue) {
                    logCombatTrace(
                            "[combat-trace] Defender {} pursuing {}: distanceSquared={}, routeAccepted={}, "
                                    + "navigationIdle={}, weapon={}",
                            villager.method_5667(),
                            target.method_5667(),
                            targetDistanceSquared,
                            routeAccepted,
                            villager.method_5942().method_6357(),
                            class_7923.field_41178.method_10221(villager.method_6047().method_7909()));
                }
                continue;
            }

            if (readyToAttack) {
                // Stops pathing and clears the ENGAGE_RANGE request, so the next pursuit after the
                // target steps away is treated as new.
                villager.method_5942().method_6340();
                clearRouteRequest(new RouteFailureKey(
                        villager.method_5667(), MovementIntentType.ENGAGE_RANGE));
                float healthBefore = target.method_6032();
                boolean damaged = villager.method_6121(level, target);
                // Stamped whether or not method_6121 reported damage, so a missed swing still
                // waits out the cooldown.
                LAST_ATTACK_TICKS.put(villager.method_5667(), tick);
                ServerAnimationCoordinator.update(
                        villager,
                        DefenseAnimation.MELEE_ATTACK,
                        tick,
                        target);
                logCombatTrace(
                        "[combat] Defender {} attacked {} with {}: success={}, attackDamage={}, health={}->{}",
                        villager.method_5667(),
                        target.method_5667(),
                        class_7923.field_41178.method_10221(villager.method_6047().method_7909()),
                        damaged,
                        villager.method_45325(class_5134.field_23721),
                        healthBefore,
                        target.method_6032());
            } else if (traceDue) {
                logCombatTrace(
                        "[combat-trace] Defender {} waiting in melee reach of {}: equippedThisTick={}, "
                                + "lastAttackTick={}, tick={}, weapon={}",
                        villager.method_5667(),
                        target.method_5667(),
                        equippedThisTick,
                        LAST_ATTACK_TICKS.getOrDefault(villager.method_5667(), -1L),
                        tick,
                        class_7923.field_41178.method_10221(villager.method_6047().method_7909()));
            }
        }
    }

    /**
     * Raises or lowers a protector's shield for this tick. Holding any other item in use is
     * interrupted first, so the shield can be raised.
     */
    private static void updateShieldBlocking(
            class_1646 villager,
            DefenseRole role,
            boolean hasLiveTarget,
            boolean readyToAttack,
            long tick) {
        long disabledUntil = SHIELD_DISABLED_UNTIL_TICKS.getOrDefault(
                villager.method_5667(), Long.MIN_VALUE);
        // Drops the lock-out entry once it expires. The local disabledUntil is still passed on, so
        // the policy sees the same value either way.
        if (tick >= disabledUntil) {
            SHIELD_DISABLED_UNTIL_TICKS.remove(villager.method_5667());
        }
        boolean shouldRaise = ProtectorShieldPolicy.shouldRaise(
                role,
                villager.method_6079().method_31573(ModTags.DEFENSIVE_SHIELDS),
                hasLiveTarget,
                readyToAttack,
                tick,
                disabledUntil);
        if (!shouldRaise) {
            stopShieldBlocking(villager);
            return;
        }
        // Already blocking with a shield-tagged item in hand field_5810, so nothing changes and
        // the ongoing use is not restarted.
        if (villager.method_6115()
                && villager.method_6058() == class_1268.field_5810
                && villager.method_6030().method_31573(ModTags.DEFENSIVE_SHIELDS)) {
            return;
        }
        if (villager.method_6115()) {
            villager.method_6075();
        }
        villager.method_6019(class_1268.field_5810);
    }

    /**
     * Stops item use only when the villager is using a shield-tagged item in hand field_5810,
     * leaving other item use untouched.
     */
    private static void stopShieldBlocking(class_1646 villager) {
        if (villager.method_6115()
                && villager.method_6058() == class_1268.field_5810
                && villager.method_6030().method_31573(ModTags.DEFENSIVE_SHIELDS)) {
            villager.method_6075();
        }
    }

    /**
     * Returns true at most once per 40 ticks per defender and stamps the tick as it does so.
     */
    private static boolean combatTraceDue(UUID defenderId, long tick) {
        if (tick - LAST_COMBAT_TRACE_TICKS.getOrDefault(
                defenderId, LONG_AGO_TICK) < 40) {
            return false;
        }
        LAST_COMBAT_TRACE_TICKS.put(defenderId, tick);
        return true;
    }

    /**
     * With config.debugLogging on, combat traces go to info so they show without enabling debug
     * output for this logger.
     */
    private static void logCombatTrace(String message, Object... arguments) {
        if (config.debugLogging) {
            DefensiveMod.LOGGER.info(message, arguments);
        } else {
            DefensiveMod.LOGGER.debug(message, arguments);
        }
    }

    /**
     * Erases these five memory entries through method_18868().method_18875 on every scan where the
     * villager holds a combat role.
     */
    private static void stabilizeDefenderBrain(class_1646 villager) {
        villager.method_18868().method_18875(class_4140.field_18451);
        villager.method_18868().method_18875(class_4140.field_18452);
        villager.method_18868().method_18875(class_4140.field_22357);
        villager.method_18868().method_18875(class_4140.field_39408);
        villager.method_18868().method_18875(class_4140.field_18447);
    }

    /**
     * Returns early when no defensive target is recorded and the villager has no current target,
     * so a civilian's own pathing is not cut short.
     */
    private static void clearEngagementRoute(class_1646 villager) {
        boolean hadDefensiveTarget = LAST_DEFENDER_TARGETS.remove(villager.method_5667()) != null;
        if (!hadDefensiveTarget && villager.method_5968() == null) {
            return;
        }
        villager.method_5980(null);
        villager.method_5942().method_6340();
        // Clears three memory entries, one fewer than clearDefensiveMovement, along with the
        // target and navigation. Only the ENGAGE_RANGE request state is reset.
        villager.method_18868().method_18875(class_4140.field_18445);
        villager.method_18868().method_18875(class_4140.field_18446);
        villager.method_18868().method_18875(class_4140.field_18449);
        clearRouteRequest(new RouteFailureKey(villager.method_5667(), MovementIntentType.ENGAGE_RANGE));
    }

    /**
     * Unlike clearEngagementRoute it always acts. It resets the request and failure-log state for
     * every MovementIntentType, so nothing is left in back-off when the next defence starts.
     */
    private static void clearDefensiveMovement(class_1646 villager) {
        LAST_DEFENDER_TARGETS.remove(villager.method_5667());
        villager.method_5980(null);
        villager.method_5942().method_6340();
        villager.method_18868().method_18875(class_4140.field_18445);
        villager.method_18868().method_18875(class_4140.field_18446);
        villager.method_18868().method_18875(class_4140.field_18447);
        villager.method_18868().method_18875(class_4140.field_18449);
        villager.method_18868().method_18875(class_4140.field_19293);
        for (MovementIntentType type : MovementIntentType.values()) {
            RouteFailureKey key = new RouteFailureKey(villager.method_5667(), type);
            clearRouteRequest(key);
            LAST_ROUTE_FAILURE_TICKS.remove(key);
        }
    }

    /**
     * Sends a defender without a usable target to the nearest guard post, or makes it stand still
     * and alert when the settlement has no guard post.
     */
    private static void holdDefensivePosition(class_3218 level, DefenseSettlement settlement, class_1646 villager, long tick) {
        villager.method_5980(null);
        Optional<class_2338> guardPost = nearestInfrastructure(settlement, InfrastructureType.GUARD_POST, villager.method_24515());
        if (guardPost.isEmpty()) {
            villager.method_5942().method_6340();
            villager.method_18868().method_18875(class_4140.field_18445);
            villager.method_18868().method_18875(class_4140.field_18446);
            villager.method_18868().method_18875(class_4140.field_18449);
            villager.method_18868().method_18875(class_4140.field_19293);
            RouteFailureKey routeKey = new RouteFailureKey(
                    villager.method_5667(), MovementIntentType.DEFEND_POST);
            clearRouteRequest(routeKey);
            LAST_ROUTE_FAILURE_TICKS.remove(routeKey);
            ServerAnimationCoordinator.update(villager, DefenseAnimation.ALERT, tick, null);
            return;
        }

        class_2338 destination = guardPost.orElseThrow();
        // The squared block distance must exceed 9.0, that is three blocks, before a route is
        // requested. Closer than that, navigation stops and the request is cleared, so the
        // villager does not jitter around the post.
        if (villager.method_24515().method_10262(destination) > 9.0) {
            requestMoveToPosition(level, settlement, villager, MovementIntentType.DEFEND_POST, destination, 0.65, 2.5);
        } else {
            villager.method_5942().method_6340();
            clearRouteRequest(new RouteFailureKey(
                    villager.method_5667(), MovementIntentType.DEFEND_POST));
        }
        ServerAnimationCoordinator.update(villager, DefenseAnimation.GUARD_IDLE, tick, null);
    }

    /**
     * Plays the idle animation for every villager, then in a limited time window sends up to
     * patrolLimitPerSettlement adult armorers to the nearest guard post.
     */
    private static void runNormalPatrol(class_3218 level, DefenseSettlement settlement, List<class_1646> villagers, long tick) {
        villagers.forEach(villager -> ServerAnimationCoordinator.update(villager, DefenseAnimation.IDLE, tick, null));
        // With no patrol limit or no guard posts there is nothing to patrol toward.
        if (config.patrolLimitPerSettlement <= 0 || settlement.infrastructure(InfrastructureType.GUARD_POST).isEmpty()) {
            return;
        }
        // Patrols run only while level time modulo 24000 is below 1800. For example, a time of
        // 49000 gives 1000, so the patrol runs.
        long dayTime = level.method_8532() % 24000;
        if (dayTime >= 1800) {
            return;
        }
        int assigned = 0;
        for (class_1646 villager : villagers) {
            // Children and villagers for which method_6113 is true are skipped without using up
            // the patrol limit.
            if (assigned >= config.patrolLimitPerSettlement || villager.method_6109() || villager.method_6113()) {
                continue;
            }
            String profession = class_7923.field_41195.method_10221(villager.method_7231().method_16924()).toString();
            if (!"minecraft:armorer".equals(profession)) {
                continue;
            }
            nearestInfrastructure(settlement, InfrastructureType.GUARD_POST, villager.method_24515()).ifPresent(post -> {
                // Squared distance above 4.0 (two blocks) triggers a PATROL route at speed 0.55.
                // Armorers already near the post only play the guard animation.
                if (villager.method_24515().method_10262(post) > 4.0) {
                    requestMoveToPosition(level, settlement, villager, MovementIntentType.PATROL, post, 0.55, 2.0);
                }
                ServerAnimationCoordinator.update(villager, DefenseAnimation.GUARD_IDLE, tick, null);
            });
            assigned++;
        }
    }

    /**
     * Infrastructure positions are stored packed as longs and decoded here. The result is empty
     * when the settlement has no entry of that type.
     */
    private static Optional<class_2338> nearestInfrastructure(DefenseSettlement settlement, InfrastructureType type, class_2338 origin) {
        return settlement.infrastructure(type).stream()
                .map(class_2338::method_10092)
                .min(Comparator.comparingDouble(origin::method_10262));
    }

    /**
     * Borrows what the role lacks from the settlement's racks, sorted nearest first. It returns
     * true only when a weapon was borrowed; a shield or armour piece borrowed alone leaves the
     * result false.
     */
    private static boolean equipForRole(class_3218 level, DefenseSettlement settlement, class_1646 villager, DefenseRole role, long tick) {
        boolean weaponEquipped = false;
        List<ArmoryRackBlockEntity> armories = armories(level, settlement).stream()
                .sorted(Comparator.comparingDouble(armory -> armory.method_11016().method_10262(villager.method_24515())))
                .toList();
        // Protectors with an empty method_6079 slot borrow a shield-tagged item into slot
        // field_6171.
        if (role == DefenseRole.PROTECTOR && villager.method_6079().method_7960()) {
            borrowAndEquip(armories, villager, class_1304.field_6171,
                    stack -> stack.method_31573(ModTags.DEFENSIVE_SHIELDS), role, tick);
        }
        // Melee-type roles with nothing in method_6047 borrow a defensive weapon into slot
        // field_6173.
        if ((role == DefenseRole.PROTECTOR || role == DefenseRole.MELEE || role == DefenseRole.RESERVE) && villager.method_6047().method_7960()) {
            weaponEquipped |= borrowAndEquip(armories, villager, class_1304.field_6173,
                    stack -> stack.method_31573(ModTags.DEFENSIVE_WEAPONS), role, tick);
        }
        if (role == DefenseRole.RANGED && villager.method_6047().method_7960()) {
            weaponEquipped |= borrowAndEquip(armories, villager, class_1304.field_6173,
                    stack -> stack.method_31573(ModTags.RANGED_WEAPONS), role, tick);
        }
        // Front-line roles fill empty armour slots one by one. An armour stack is accepted only
        // when method_32326 reports the same slot for it.
        if (role.frontLineRole()) {
            for (class_1304 slot : List.of(class_1304.field_6174, class_1304.field_6172, class_1304.field_6169, class_1304.field_6166)) {
                if (villager.method_6118(slot).method_7960()) {
                    borrowAndEquip(armories, villager, slot,
                            stack -> stack.method_31573(ModTags.DEFENSIVE_ARMOR) && villager.method_32326(stack) == slot,
                            role, tick);
                }
            }
        }
        return weaponEquipped;
    }

    /**
     * Borrows the best-scoring acceptable stack across the racks into one slot and returns whether
     * anything was equipped.
     */
    private static boolean borrowAndEquip(
            List<ArmoryRackBlockEntity> armories, class_1646 villager, class_1304 slot,
            Predicate<class_1799> accepted, DefenseRole role, long tick) {
        // An open loan for this villager and slot on any of these racks blocks a second loan, even
        // if the slot looks empty.
        if (armories.stream().flatMap(armory -> armory.activeLoans().stream())
                .anyMatch(loan -> loan.villagerId().equals(villager.method_5667())
                        && loan.equipmentSlot() == slot)) {
            return false;
        }
        ToDoubleFunction<class_1799> score =
                stack -> EquipmentPreference.score(stack, slot, role);
        Optional<ArmoryRackBlockEntity> selected = armories.stream()
                .max(Comparator.comparingDouble(armory -> armory
                        .bestAvailableScore(villager.method_5667(), slot, accepted, score)));
        // A non-finite best score is treated as "nothing acceptable on any rack", and nothing is
        // borrowed.
        if (selected.isEmpty()
                || !Double.isFinite(selected.get().bestAvailableScore(
                        villager.method_5667(), slot, accepted, score))) {
            return false;
        }
        Optional<BorrowedArmoryStack> borrowed = selected.get()
                .borrowBest(villager.method_5667(), slot, accepted, score, tick);
        if (borrowed.isEmpty()) {
            return false;
        }
        villager.method_5673(slot, borrowed.get().stack());
        // Reserve stacks get 0.0 and other stacks 1.0 for this slot through method_5946.
        villager.method_5946(slot, ArmoryReserve.isReserve(borrowed.get().stack()) ? 0.0F : 1.0F);
        return true;
    }

    /**
     * Stocks at most one generated rack per settlement: the oldest by generatedAtTick, with ties
     * broken by armoryId. Every later generated rack has stocking disabled.
     */
    private static void provisionGeneratedArmory(
            class_3218 level, DefenseSettlement settlement, List<class_1646> villagers) {
        List<ArmoryRackBlockEntity> generated = armories(level, settlement).stream()
                .filter(ArmoryRackBlockEntity::isGenerated)
                .sorted(Comparator
                        .comparingLong(ArmoryRackBlockEntity::generatedAtTick)
                        .thenComparing(ArmoryRackBlockEntity::armoryId))
                .toList();
        if (generated.isEmpty()) {
            return;
        }
        ArmoryRackBlockEntity canonical = generated.getFirst();
        canonical.enableStocking();
        for (int index = 1; index < generated.size(); index++) {
            generated.get(index).disableStocking();
        }
        GeneratedArmoryStocker.provision(
                level,
                canonical,
                villagers,
                rolePolicy.mappings());
    }

    /**
     * Keeps a support villager near the closest front-line defender and lets it throw potions
     * within 12 blocks. With no front line present, it walks straight to a shelter.
     */
    private static void positionSupportVillager(class_3218 level, DefenseSettlement settlement, List<class_1646> villagers, class_1646 support, long tick) {
        Optional<class_1646> protectedDefender = villagers.stream()
                .filter(candidate -> {
                    DefenseRole candidateRole = settlement.assignments().get(candidate.method_5667());
                    return candidateRole != null && candidateRole.frontLineRole();
                })
                .min(Comparator.comparingDouble(support::method_5858));
        if (protectedDefender.isPresent()) {
            class_1646 defender = protectedDefender.get();
            // Squared distance above 25 (five blocks) starts a DEFEND_POST route that stops 4
            // blocks from the defender.
            if (support.method_5858(defender) > 25.0) {
                requestMoveToEntity(level, settlement, support, MovementIntentType.DEFEND_POST, defender, 0.65, 4.0);
            }
            // An action needs squared distance at most 144 (12 blocks) and
            // supportActionIntervalTicks since the last throw. A support villager that never threw
            // passes at once.
            if (support.method_5858(defender) <= 144.0
                    && tick - LAST_SUPPORT_ACTION_TICKS.getOrDefault(support.method_5667(), LONG_AGO_TICK)
                    >= config.supportActionIntervalTicks
                    && trySupportPotionAction(level, settlement, support, defender, tick)) {
                return;
            }
        } else {
            // This shelter walk goes straight to navigation, bypassing the route request, retry
            // and failure bookkeeping.
            shelterFor(settlement, support).ifPresent(shelter -> support.method_5942().method_6337(
                    shelter.method_10263() + 0.5, shelter.method_10264(), shelter.method_10260() + 0.5, 0.7));
        }
    }

    /**
     * Tries three actions in priority order and stops at the first potion thrown. Healing comes
     * first, for a defender below 75% of max health; then the field_8978 potion if the defender
     * lacks effect field_5910; then an offensive potion at the nearest aggressor within 12 blocks.
     */
    private static boolean trySupportPotionAction(
            class_3218 level, DefenseSettlement settlement, class_1646 support,
            class_1646 defender, long tick) {
        // Beneficial splashes are thrown only when no active aggressor stands within the splash
        // box around the defender.
        if (defender.method_6032() < defender.method_6063() * 0.75F
                && potionSplashSafe(level, settlement, defender, false)) {
            Optional<class_1799> healing = consumePotion(level, settlement, support,
                    List.of(class_1847.field_8963, class_1847.field_8986));
            if (healing.isPresent()) {
                throwSupportPotion(level, support, defender, healing.get(), tick);
                return true;
            }
        }
        if (!defender.method_6059(class_1294.field_5910)
                && potionSplashSafe(level, settlement, defender, false)) {
            Optional<class_1799> strength = consumePotion(level, settlement,
                    support, List.of(class_1847.field_8978));
            if (strength.isPresent()) {
                throwSupportPotion(level, support, defender, strength.get(), tick);
                return true;
            }
        }
        Optional<class_1309> target = settlement.activeAggressors().keySet().stream()
                .map(level::method_14190)
                .filter(class_1309.class::isInstance)
                .map(class_1309.class::cast)
                .filter(class_1309::method_5805)
                .filter(candidate -> support.method_5858(candidate) <= 144.0)
                .filter(candidate -> potionSplashSafe(level, settlement, candidate, true))
                .min(Comparator.comparingDouble(support::method_5858));
        if (target.isEmpty()) {
            return false;
        }
        class_1309 aggressor = target.get();
        // Entity types carrying tag field_48291 get the field_8963 potion, the same first choice
        // as the healing step. Others get field_9004, with field_8982 as the fallback.
        List<class_6880<class_1842>> preferred = aggressor.method_5864().method_20210(class_3483.field_48291)
                ? List.of(class_1847.field_8963)
                : List.of(class_1847.field_9004, class_1847.field_8982);
        Optional<class_1799> offensive = consumePotion(level, settlement, support, preferred);
        if (offensive.isEmpty()) {
            return false;
        }
        throwSupportPotion(level, support, aggressor, offensive.get(), tick);
        return true;
    }

    /**
     * The splash area is the target's box grown by 4 on each side, with the target itself
     * excluded. Harmful potions are blocked by any villager, golem or player not marked hostile;
     * beneficial ones by any active aggressor.
     */
    private static boolean potionSplashSafe(
            class_3218 level, DefenseSettlement settlement, class_1309 target,
            boolean harmful) {
        class_238 splash = target.method_5829().method_1014(4.0);
        return level.method_8390(class_1309.class, splash, class_1309::method_5805)
                .stream()
                .filter(entity -> entity != target)
                .noneMatch(entity -> harmful
                        ? entity instanceof class_1646 || entity instanceof class_1439
                        || (entity instanceof class_1657 player
                        && !settlement.hostilePlayers().containsKey(player.method_5667()))
                        : settlement.activeAggressors().containsKey(entity.method_5667()));
    }

    /**
     * Potion preference outranks location: the first preferred potion is searched for in the
     * villager's inventory and then on every rack before the second is tried. Exactly one item is
     * split off the matching slot.
     */
    private static Optional<class_1799> consumePotion(
            class_3218 level, DefenseSettlement settlement, class_1646 support,
            List<class_6880<class_1842>> preferred) {
        for (class_6880<class_1842> potion : preferred) {
            for (int slot = 0; slot < support.method_35199().method_5439(); slot++) {
                class_1799 stack = support.method_35199().method_5438(slot);
                class_1844 contents = stack.method_57824(class_9334.field_49651);
                if (stack.method_31574(class_1802.field_8436) && contents != null && contents.method_57401(potion)) {
                    return Optional.of(support.method_35199().method_5434(slot, 1));
                }
            }
            for (ArmoryRackBlockEntity armory : armories(level, settlement)) {
                for (int slot = 0; slot < armory.method_5439(); slot++) {
                    class_1799 stack = armory.method_5438(slot);
                    class_1844 contents = stack.method_57824(class_9334.field_49651);
                    if (stack.method_31574(class_1802.field_8436) && contents != null && contents.method_57401(potion)) {
                        return Optional.of(armory.takeForDefense(slot, 1));
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Aims at the target's mid-height from the projectile's own height, adding 0.18 of the
     * horizontal distance as lift. For example, at 8 blocks the aim point is raised by 1.44.
     */
    private static void throwSupportPotion(
            class_3218 level, class_1646 support, class_1309 target, class_1799 potion, long tick) {
        class_1686 projectile = new class_1686(level, support, potion);
        double dx = target.method_23317() - support.method_23317();
        double dz = target.method_23321() - support.method_23321();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double dy = target.method_23318() + target.method_17682() * 0.5 - projectile.method_23318();
        projectile.method_7485(dx, dy + horizontal * 0.18, dz, 0.75F, 2.0F);
        level.method_8649(projectile);
        level.method_8396(null, support.method_24515(), class_3417.field_14910, class_3419.field_15254, 0.8F, 1.0F);
        // Stamped only after a real throw, so failed attempts do not start the support cooldown.
        LAST_SUPPORT_ACTION_TICKS.put(support.method_5667(), tick);
        ServerAnimationCoordinator.update(
                support, DefenseAnimation.SUPPORT_ACTION, tick, target);
    }

    /**
     * Keeps a ranged defender between rangedMinimumDistance and rangedMaximumDistance with a clear
     * shot, then fires on the ranged cooldown. For example, with a minimum of 4 a squared distance
     * of 9 is under 16, so the villager retreats instead of shooting.
     */
    private static void runRangedDefence(class_3218 level, DefenseSettlement settlement, class_1646 villager, class_1309 target, long tick) {
        double distanceSquared = villager.method_5858(target);
        if (distanceSquared < config.rangedMinimumDistance * config.rangedMinimumDistance) {
            class_243 away = villager.method_19538().method_1020(target.method_19538());
            // Only retreats when the two positions differ by more than 0.01 squared; for nearly
            // identical positions the direction vector would have no length to normalise.
            if (away.method_1027() > 0.01) {
                // The retreat point is 6 blocks straight away from the target. It is rounded to a
                // block and reached within 2 blocks.
                class_2338 retreat = class_2338.method_49638(villager.method_19538().method_1019(away.method_1029().method_1021(6.0)));
                requestMoveToPosition(level, settlement, villager, MovementIntentType.RANGED_RETREAT, retreat, 0.8, 2.0);
                ServerAnimationCoordinator.update(villager, DefenseAnimation.RANGED_RETREAT, tick, target);
            }
            return;
        }
        if (distanceSquared > config.rangedMaximumDistance * config.rangedMaximumDistance) {
            // Approaches until within rangedMaximumDistance minus 1, so the villager ends up just
            // inside firing range.
            requestMoveToEntity(level, settlement, villager, MovementIntentType.ENGAGE_RANGE, target, 0.7, config.rangedMaximumDistance - 1.0);
            ServerAnimationCoordinator.update(villager, DefenseAnimation.RANGED_REPOSITION, tick, target);
            return;
        }
        // Repositions when method_5985 reports no line of sight to the target, or when a villager,
        // golem or player stands in the shot corridor.
        if (!villager.method_5985().method_6369(target) || shotBlockedByProtectedEntity(level, villager, target)) {
            requestMoveToEntity(level, settlement, villager, MovementIntentType.RANGED_REPOSITION, target, 0.65, Math.max(config.rangedMinimumDistance + 1.0, 6.0));
            ServerAnimationCoordinator.update(
                    villager, DefenseAnimation.RANGED_REPOSITION, tick, target);
            return;
        }
        if (tick - LAST_RANGED_ATTACK_TICKS.getOrDefault(villager.method_5667(), LONG_AGO_TICK) < config.rangedAttackIntervalTicks) {
            ServerAnimationCoordinator.update(
                    villager,
                    villager.method_6047().method_31574(class_1802.field_8399)
                            ? DefenseAnimation.CROSSBOW_AIM
                            : DefenseAnimation.BOW_AIM,
                    tick, target);
            return;
        }
        // With physical ammunition off, a new stack is created for each shot and nothing is taken
        // from stock.
        Optional<class_1799> ammunition = config.physicalRangedAmmunition
                ? consumeOneTaggedSupply(level, settlement, villager, ModTags.RANGED_AMMUNITION)
                : Optional.of(new class_1799(class_1802.field_8107));
        // No ammunition, or an empty method_6047 slot, only lowers the weapon. The cooldown is not
        // stamped, so firing is retried next scan.
        if (ammunition.isEmpty() || villager.method_6047().method_7960()) {
            ServerAnimationCoordinator.update(
                    villager, DefenseAnimation.LOWER_WEAPON, tick, target);
            return;
        }
        class_1665 projectile = class_1675.method_18813(villager, ammunition.get(), 1.0F, villager.method_6047());
        double dx = target.method_23317() - villager.method_23317();
        double dz = target.method_23321() - villager.method_23321();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double dy = target.method_23318() + target.method_17682() * 0.5 - projectile.method_23318();
        // Aims at mid-height with 0.2 of the horizontal distance as lift, passing 1.6F and 4.0F as
        // the last two arguments.
        projectile.method_7485(dx, dy + horizontal * 0.2, dz, 1.6F, 4.0F);
        // Sets field_7572 on the arrow to class_1665.class_1666.field_7592 before it is spawned.
        projectile.field_7572 = class_1665.class_1666.field_7592;
        level.method_8649(projectile);
        level.method_8396(null, villager.method_24515(), class_3417.field_14600, class_3419.field_15254, 1.0F, 1.0F);
        LAST_RANGED_ATTACK_TICKS.put(villager.method_5667(), tick);
        ServerAnimationCoordinator.update(
                villager,
                villager.method_6047().method_31574(class_1802.field_8399)
                        ? DefenseAnimation.CROSSBOW_FIRE
                        : DefenseAnimation.BOW_RELEASE,
                tick, target);
    }

    /**
     * Searches a corridor made of the shooter's box stretched along the shot and grown by 1. Each
     * villager, golem or player in it other than the target is tested against the segment from the
     * shooter's eye point to the target's.
     */
    private static boolean shotBlockedByProtectedEntity(
            class_3218 level, class_1646 shooter, class_1309 target) {
        class_243 start = shooter.method_33571();
        class_243 end = target.method_33571();
        class_243 segment = end.method_1020(start);
        double lengthSquared = segment.method_1027();
        class_238 corridor = shooter.method_5829()
                .method_18804(segment)
                .method_1014(1.0);
        return level.method_8333(shooter, corridor, entity -> entity != target
                && (entity instanceof class_1646 || entity instanceof class_1439
                || entity instanceof class_1657)).stream().anyMatch(entity -> {
                    // Closest point on the shot line to the entity's centre.
                    class_243 offset = entity.method_5829().method_1005().method_1020(start);
                    // The projection is clamped to 0..1, so entities behind the shooter or past
                    // the target are measured from the segment's ends.
                    double progress = Math.max(0.0, Math.min(1.0, offset.method_1026(segment) / lengthSquared));
                    class_243 closest = start.method_1019(segment.method_1021(progress));
                    // Safety radius is half of the box's method_17939, at least 0.45, plus 0.35.
                    // For a value of 0.6 that gives max(0.3, 0.45) + 0.35 = 0.8, so a centre
                    // within 0.8 blocks of the line blocks the shot.
                    double safeRadius = Math.max(entity.method_5829().method_17939() * 0.5, 0.45) + 0.35;
                    return entity.method_5829().method_1005().method_1025(closest) <= safeRadius * safeRadius;
                });
    }

    /**
     * Takes one item carrying the tag from the villager's inventory first, then from the racks in
     * infrastructure order. It returns empty when none is found.
     */
    private static Optional<class_1799> consumeOneTaggedSupply(
            class_3218 level, DefenseSettlement settlement, class_1646 villager, class_6862<class_1792> tag) {
        for (int slot = 0; slot < villager.method_35199().method_5439(); slot++) {
            class_1799 stack = villager.method_35199().method_5438(slot);
            if (stack.method_31573(tag)) {
                return Optional.of(villager.method_35199().method_5434(slot, 1));
            }
        }

        for (ArmoryRackBlockEntity armory : armories(level, settlement)) {
            for (int slot = 0; slot < armory.method_5439(); slot++) {
                class_1799 stack = armory.method_5438(slot);
                if (stack.method_31573(tag)) {
                    return Optional.of(armory.takeForDefense(slot, 1));
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Settles every open loan on this settlement's racks. A living borrower that is loaded gives
     * the stack back, or has it reconciled; a borrower that is not loaded or fails method_5805 has
     * its loan marked lost once more than 1200 ticks have passed since borrowing.
     */
    private static void returnBorrowedEquipment(class_3218 level, DefenseSettlement settlement, long tick) {
        for (ArmoryRackBlockEntity armory : armories(level, settlement)) {
            // Iterates over a copy, because returning or closing a loan changes activeLoans.
            for (ArmoryLoan loan : List.copyOf(armory.activeLoans())) {
                class_1297 entity = level.method_14190(loan.villagerId());
                if (entity instanceof class_1646 villager && villager.method_5805()) {
                    if (!tryReturnLoan(armory, loan, villager)) {
                        reconcileMissingLoan(armory, loan, villager, tick);
                    }
                } else if (tick - loan.borrowedAtTick() > 1200) {
                    armory.markLost(loan.reservationId());
                }
            }
        }
    }

    /**
     * Searches every settlement's racks in the level, since the dying villager may have borrowed
     * from more than one. It returns how many stacks went back.
     */
    private static int returnBorrowedEquipmentForVillager(
            class_3218 level, class_1646 villager, long tick) {
        int returned = 0;
        for (DefenseSettlement settlement : DefensiveWorldState.get(level).settlements()) {
            for (ArmoryRackBlockEntity armory : armories(level, settlement)) {
                for (ArmoryLoan loan : List.copyOf(armory.activeLoans())) {
                    if (!loan.villagerId().equals(villager.method_5667())) {
                        continue;
                    }
                    if (tryReturnLoan(armory, loan, villager)) {
                        returned++;
                    } else {
                        reconcileMissingLoan(armory, loan, villager, tick);
                    }
                }
            }
        }
        return returned;
    }

    /**
     * Checks the loan's own slot first, then the other loan slots, because the stack may have
     * moved. The slot is emptied only after the rack accepts the stack with the matching loan id.
     */
    private static boolean tryReturnLoan(
            ArmoryRackBlockEntity armory, ArmoryLoan loan, class_1646 villager) {
        for (class_1304 slot : orderedLoanSlots(loan.equipmentSlot())) {
            class_1799 equipped = villager.method_6118(slot);
            if (ArmoryRackBlockEntity.hasLoanId(equipped, loan.reservationId())
                    && armory.returnLoan(loan.reservationId(), equipped)) {
                villager.method_5673(slot, class_1799.field_8037);
                return true;
            }
        }
        return false;
    }

    /**
     * Total open loans across the settlement's racks. Recovery cannot complete until it reaches
     * zero.
     */
    private static int outstandingLoanCount(class_3218 level, DefenseSettlement settlement) {
        return armories(level, settlement).stream()
                .mapToInt(armory -> armory.activeLoans().size())
                .sum();
    }

    /**
     * Reconciles loans of borrowers that are loaded and pass method_5805 on every scan, not only
     * in RECOVERY. Loans of absent borrowers are left to returnBorrowedEquipment.
     */
    private static void reconcileMissingLoans(
            class_3218 level, DefenseSettlement settlement, long tick) {
        for (ArmoryRackBlockEntity armory : armories(level, settlement)) {
            for (ArmoryLoan loan : List.copyOf(armory.activeLoans())) {
                class_1297 entity = level.method_14190(loan.villagerId());
                if (entity instanceof class_1646 villager && villager.method_5805()) {
                    reconcileMissingLoan(armory, loan, villager, tick);
                }
            }
        }
    }

    /**
     * Acts only when no loan slot holds the stack with this loan id and more than
     * MISSING_LOAN_GRACE_TICKS have passed. For example, a loan made at tick 200 becomes eligible
     * at tick 301.
     */
    private static void reconcileMissingLoan(
            ArmoryRackBlockEntity armory,
            ArmoryLoan loan,
            class_1646 villager,
            long tick) {
        boolean equipped = orderedLoanSlots(loan.equipmentSlot()).stream()
                .map(villager::method_6118)
                .anyMatch(stack -> ArmoryRackBlockEntity.hasLoanId(
                        stack, loan.reservationId()));
        if (!equipped && tick - loan.borrowedAtTick() > MISSING_LOAN_GRACE_TICKS) {
            // If the rack can restore the missing stack the loan is closed as recovered; otherwise
            // it is marked lost so it no longer blocks recovery.
            if (armory.recoverMissingLoan(loan.reservationId())) {
                DefensiveMod.LOGGER.warn(
                        "[equipment] Restored missing loan {} for living villager {} ({})",
                        loan.reservationId(),
                        loan.villagerId(),
                        loan.itemId());
            } else {
                armory.markLost(loan.reservationId());
                DefensiveMod.LOGGER.warn(
                        "[equipment] Closed unrecoverable loan {} for villager {} ({})",
                        loan.reservationId(),
                        loan.villagerId(),
                        loan.itemId());
            }
        }
    }

    /**
     * Restores damaged blocks during RECOVERY with one repairer: the first adult that passes
     * method_5805, toolsmiths first. At most two repairs finish per scan.
     */
    private static void processRepairs(
            class_3218 level, DefensiveWorldState worldState, DefenseSettlement settlement,
            List<class_1646> villagers, long tick) {
        // Needs both the repair config flag and the world rule class_1928.field_19388.
        if (!config.repairEnabled || !level.method_64395().method_8355(class_1928.field_19388)) {
            return;
        }
        // The sort is stable, so among non-toolsmiths the order of the villager list decides who
        // repairs.
        Optional<class_1646> repairer = villagers.stream()
                .filter(villager -> !villager.method_6109() && villager.method_5805())
                .sorted(Comparator.comparingInt(villager -> {
                    String profession = class_7923.field_41195
                            .method_10221(villager.method_7231().method_16924()).toString();
                    return "minecraft:toolsmith".equals(profession) ? 0 : 1;
                }))
                .findFirst();
        if (repairer.isEmpty()) {
            return;
        }

        int processed = 0;
        for (PendingBlockRepair pending : List.copyOf(settlement.pendingRepairs().values())) {
            // Once two repairs have finished, the remaining entries are skipped until the next
            // scan. Finished and aborted entries are never reprocessed.
            if (processed >= 2
                    || pending.status() == RepairStatus.COMPLETED
                    || pending.status() == RepairStatus.ABORTED) {
                continue;
            }
            class_2680 currentState = level.method_8320(pending.position());
            NbtCompoundView states = new NbtCompoundView(
                    class_2512.method_10686(currentState),
                    pending.originalState(),
                    pending.observedReplacement());
            // The block already matches its original state, so the repair counts as done without
            // using a resource.
            if (states.current().equals(states.original())) {
                settlement.pendingRepairs().put(
                        pending.repairId(), pending.withStatus(RepairStatus.COMPLETED));
                worldState.method_80();
                continue;
            }
            // Something other than the recorded replacement now stands there, so the repair is
            // aborted rather than overwriting it.
            if (!states.current().equals(states.replacement())) {
                settlement.pendingRepairs().put(pending.repairId(), pending.withStatus(RepairStatus.ABORTED));
                worldState.method_80();
                continue;
            }

            class_1646 selectedRepairer = repairer.get();
            // A repairer more than three blocks away (squared 9.0) walks over, and the loop stops.
            // Repairs are done one location at a time.
            if (selectedRepairer.method_24515().method_10262(pending.position()) > 9.0) {
                requestMoveToPosition(level, settlement, selectedRepairer, MovementIntentType.REACH_REPAIR_TARGET, pending.position(), 0.65, 2.0);
                ServerAnimationCoordinator.update(
                        selectedRepairer, DefenseAnimation.INSPECT_DAMAGE, tick, null);
                break;
            }
            PendingBlockRepair reserved = pending;
            // A QUEUED repair takes one resource item and is saved as RESOURCES_RESERVED, so a
            // later attempt does not take a second item. Without the resource it stays QUEUED and
            // the next entry is tried.
            if (pending.status() == RepairStatus.QUEUED) {
                if (!consumeRepairResource(level, settlement, pending.resourceItemId())) {
                    continue;
                }
                reserved = pending.withStatus(RepairStatus.RESOURCES_RESERVED);
                settlement.pendingRepairs().put(reserved.repairId(), reserved);
                worldState.method_80();
            }

            class_2680 original = class_2512.method_10681(
                    level.method_30349().method_30530(class_7924.field_41254),
                    reserved.originalState());
            // Decodes the saved original state against the block registry and places it with flag
            // 3.
            level.method_8652(reserved.position(), original, 3);
            settlement.pendingRepairs().put(reserved.repairId(), reserved.withStatus(RepairStatus.COMPLETED));
            ServerAnimationCoordinator.update(selectedRepairer, DefenseAnimation.REPAIR, tick, null);
            worldState.method_80();
            processed++;
        }
    }

    /**
     * Takes a single matching item from the first rack slot that holds one. An id that resolves to
     * null or to field_8162 returns false.
     */
    private static boolean consumeRepairResource(class_3218 level, DefenseSettlement settlement, String itemId) {
        class_1792 required = class_7923.field_41178.method_63535(class_2960.method_60654(itemId));
        if (required == null || required == class_1802.field_8162) {
            return false;
        }
        for (ArmoryRackBlockEntity armory : armories(level, settlement)) {
            for (int slot = 0; slot < armory.method_5439(); slot++) {
                if (armory.method_5438(slot).method_31574(required)) {
                    armory.method_5434(slot, 1);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends children and role-less adults toward shelter. Each unclaimed adult can guide at most
     * one child, and occupancy is counted only among villagers directed in this call.
     */
    private static void protectCivilians(class_3218 level, DefenseSettlement settlement, List<class_1646> villagers) {
        List<class_1646> adults = villagers.stream()
                .filter(villager -> !villager.method_6109() && !settlement.assignments().containsKey(villager.method_5667()))
                .toList();
        Map<class_2338, Integer> occupancy = new HashMap<>();
        Map<UUID, class_2338> guardianShelters = new HashMap<>();
        Set<UUID> claimedGuardians = new HashSet<>();
        // Children are handled before free adults, so adults that become guardians are claimed
        // before the adults go to shelter on their own.
        for (class_1646 child : villagers.stream().filter(class_1296::method_6109).toList()) {
            List<class_1646> availableAdults = adults.stream()
                    .filter(adult -> !claimedGuardians.contains(adult.method_5667()))
                    .toList();
            selectGuardian(level, settlement, child, availableAdults).ifPresentOrElse(guardian -> {
                claimedGuardians.add(guardian.method_5667());
                ServerAnimationCoordinator.update(
                        child, DefenseAnimation.CHILD_DANGER, level.method_8510(), guardian);
                ServerAnimationCoordinator.update(
                        guardian, DefenseAnimation.GUIDING_GESTURE,
                        level.method_8510(), child);
                // A guardian's shelter is chosen once, needing 2 places, for the adult and the
                // child.
                class_2338 shelter = guardianShelters.computeIfAbsent(
                        guardian.method_5667(),
                        ignored -> chooseCapacityAwareShelter(
                                level, settlement, guardian, occupancy, 2)
                                .orElse(settlement.anchor()));
                // Both count as sheltered within squared distance 4.0, that is 2 blocks, of the
                // shelter's centre.
                boolean guardianSheltered = guardian.method_19538().method_1025(
                        shelter.method_46558()) <= 4.0;
                boolean childSheltered = child.method_19538().method_1025(
                        shelter.method_46558()) <= 4.0;
                if (guardianSheltered && childSheltered) {
                    guardian.method_5942().method_6340();
                    child.method_5942().method_6340();
                    ServerAnimationCoordinator.update(
                            guardian, DefenseAnimation.SHELTER_WAIT,
                            level.method_8510(), child);
                    ServerAnimationCoordinator.update(
                            child, DefenseAnimation.SHELTER_WAIT,
                            level.method_8510(), guardian);
                } else if (child.method_5858(guardian) > 16.0) {
                    requestMoveToEntity(level, settlement, child, MovementIntentType.REACH_GUARDIAN, guardian, 0.8, 1.5);
                    guardian.method_5942().method_6340();
                } else {
                    // Close enough: the guardian walks to the shelter at 0.55 while the child
                    // follows within 1.25 blocks at 0.8, so the child keeps up.
                    requestMoveToPosition(
                            level,
                            settlement,
                            guardian,
                            MovementIntentType.ESCORT_CHILD,
                            shelter,
                            0.55,
                            2.0);
                    requestMoveToEntity(
                            level,
                            settlement,
                            child,
                            MovementIntentType.REACH_GUARDIAN,
                            guardian,
                            0.8,
                            1.25);
                }
            }, () -> chooseCapacityAwareShelter(level, settlement, child, occupancy, 1)
                    .ifPresent(shelter -> {
                        ServerAnimationCoordinator.update(
                                child, DefenseAnimation.SHELTER_ENTRY, level.method_8510(), null);
                        requestMoveToPosition(
                                level, settlement, child,
                                MovementIntentType.ENTER_SHELTER, shelter, 0.75, 1.5);
                    }));
        }

        // Guardians are skipped here because their shelter was already chosen together with their
        // child.
        for (class_1646 civilian : adults) {
            if (guardianShelters.containsKey(civilian.method_5667())) {
                continue;
            }
            chooseCapacityAwareShelter(level, settlement, civilian, occupancy, 1).ifPresent(shelter ->
                    requestMoveToPosition(level, settlement, civilian, MovementIntentType.ENTER_SHELTER, shelter, 0.65, 1.5));
        }
    }

    /**
     * Picks a destination with room for spacesNeeded villagers. The result is never empty: in
     * order it tries the identity home, a registered shelter, the villager's method_18904
     * field_18438 position, and finally the settlement anchor.
     */
    private static Optional<class_2338> chooseCapacityAwareShelter(
            class_3218 level, DefenseSettlement settlement, class_1646 villager,
            Map<class_2338, Integer> occupancy, int spacesNeeded) {
        // An identity-provided home is used without occupancy accounting, and only when the route
        // looks safe.
        Optional<class_2338> ownedHome = (config.identityIntegrationEnabled
                ? DefensiveVillagersApi.identity() : Optional.<IdentityAdapter>empty())
                .flatMap(adapter -> adapter.ownedHomeFor(level, villager.method_5667()))
                .filter(home -> routeAppearsSafe(level, settlement, villager, home));
        if (ownedHome.isPresent()) {
            return ownedHome;
        }

        Optional<class_2338> registered = settlement.infrastructure(InfrastructureType.SHELTER)
                .stream()
                .map(class_2338::method_10092)
                .filter(pos -> level.method_8320(pos).method_27852(ModBlocks.SHELTER_MARKER))
                .filter(pos -> occupancy.getOrDefault(pos, 0) + spacesNeeded
                        <= config.shelterDefaultCapacity)
                .filter(pos -> routeAppearsSafe(level, settlement, villager, pos))
                .min(Comparator.comparingDouble(villager.method_24515()::method_10262));
        if (registered.isPresent()) {
            // The places are booked here, so later villagers in this call see the fuller count.
            occupancy.merge(registered.get(), spacesNeeded, Integer::sum);
            return registered;
        }
        return villager.method_18868().method_18904(class_4140.field_18438)
                .map(globalPos -> globalPos.comp_2208().method_10062())
                .filter(home -> routeAppearsSafe(level, settlement, villager, home))
                .or(() -> Optional.of(settlement.anchor()));
    }

    /**
     * A route is unsafe when any loaded aggressor is within 8 blocks (squared 64) of the
     * destination and closer to the villager than the villager is to the destination. Both sides
     * compare squared distances.
     */
    private static boolean routeAppearsSafe(
            class_3218 level, DefenseSettlement settlement, class_1646 villager,
            class_2338 destination) {
        for (UUID aggressorId : settlement.activeAggressors().keySet()) {
            class_1297 aggressor = level.method_14190(aggressorId);
            if (aggressor != null
                    && aggressor.method_24515().method_10262(destination) < 64.0
                    && aggressor.method_5858(villager)
                    < villager.method_24515().method_10262(destination)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pulls role holders back. Front-line roles try the nearest live golem first, and anyone
     * without an accepted golem route heads to a shelter or, failing that, the anchor.
     */
    private static void withdrawToGolemOrShelter(DefenseSettlement settlement, List<class_1646> villagers, List<class_1439> golems) {
        for (class_1646 villager : villagers) {
            DefenseRole role = settlement.assignments().get(villager.method_5667());
            if (role == null) {
                continue;
            }
            clearEngagementRoute(villager);
            class_3218 level = (class_3218) villager.method_37908();
            Optional<class_2338> shelter = shelterFor(settlement, villager);
            boolean accepted = false;
            DefenseAnimation animation = DefenseAnimation.WITHDRAW;
            class_1309 animationTarget = null;
            if (role.frontLineRole()) {
                // Golems are tried nearest first until one route is accepted, so one failed path
                // does not end the attempt.
                for (class_1439 golem : golems.stream()
                        .filter(class_1297::method_5805)
                        .sorted(Comparator.comparingDouble(villager::method_5858))
                        .toList()) {
                    if (requestMoveToEntity(level, settlement, villager, MovementIntentType.SEEK_GOLEM, golem, 0.8, 4.0)) {
                        accepted = true;
                        animation = DefenseAnimation.GOLEM_REGROUP;
                        animationTarget = golem;
                        break;
                    }
                }
            }
            if (!accepted) {
                class_2338 destination = shelter.orElse(settlement.anchor());
                accepted = requestMoveToPosition(
                        level, settlement, villager, MovementIntentType.WITHDRAW,
                        destination, 0.8, 2.5);
            }
            // When no route was accepted, the villager plays ALERT rather than a movement
            // animation.
            ServerAnimationCoordinator.update(
                    villager,
                    accepted ? animation : DefenseAnimation.ALERT,
                    level.method_8510(),
                    accepted ? animationTarget : null);
        }
    }

    /**
     * Gives each of this settlement's defence golems a target. It keeps targets the golem picked
     * on its own unless an urgent aggressor should override them, and spreads golems across
     * targets with targetLoads.
     */
    private static void coordinateGolems(class_3218 level, DefenseSettlement settlement, List<class_1439> nearbyGolems, long tick) {
        Map<UUID, Integer> targetLoads = new HashMap<>();
        for (class_1439 golem : activeDefenseGolems(level, settlement, nearbyGolems)) {
            GolemHome home = GOLEM_HOMES.computeIfAbsent(golem.method_5667(), ignored ->
                    new GolemHome(
                            level.method_27983().method_29177().toString(),
                            settlement.id(),
                            settlement.anchor().method_10062()));
            GolemAssignment previous = GOLEM_ASSIGNMENTS.get(golem.method_5667());
            class_1309 current = golem.method_5968();
            // A current target outside the golem's pursuit limits is dropped whoever set it, and
            // the golem heads home.
            if (current != null && !golemMayEngage(settlement, golem, current)) {
                GOLEM_ASSIGNMENTS.remove(golem.method_5667());
                golem.method_5980(null);
                golem.method_5942().method_6340();
                current = null;
                returnGolemToDefenseHome(golem, home);
            }
            boolean currentIsActive = current != null
                    && settlement.activeAggressors().containsKey(current.method_5667());
            boolean currentWasSetByDefense = current != null
                    && previous != null
                    && previous.targetId().equals(current.method_5667())
                    && previous.targetSetByDefense();
            // A target the golem chose itself, which is neither an active aggressor nor set by
            // defence, is kept. Only urgent aggressors are then considered as replacements.
            boolean preserveUnrelatedVanillaTarget = current != null
                    && !currentIsActive && !currentWasSetByDefense;
            Optional<class_1309> selected = selectReachableGolemTarget(
                    level, settlement, golem, current, targetLoads,
                    preserveUnrelatedVanillaTarget, tick);
            if (selected.isEmpty()) {
                // With nothing to attack, a defence-chosen target is cleared. A golem's own target
                // is left alone, and such a golem goes home only if it has no target.
                if (currentWasSetByDefense) {
                    clearDefenseGolemAssignment(golem, false);
                    returnGolemToDefenseHome(golem, home);
                } else {
                    GOLEM_ASSIGNMENTS.remove(golem.method_5667());
                    if (current == null) {
                        returnGolemToDefenseHome(golem, home);
                    }
                }
                continue;
            }
            class_1309 target = selected.get();
            boolean targetAlreadySelectedByVanilla = current != null
                    && current.method_5667().equals(target.method_5667());
            // A target the golem already had counts as set by defence only if the previous record
            // said so. A newly chosen one is set by defence.
            boolean targetSetByDefense = targetAlreadySelectedByVanilla
                    ? previous != null
                            && previous.targetId().equals(target.method_5667())
                            && previous.targetSetByDefense()
                    : true;
            if (!targetAlreadySelectedByVanilla) {
                golem.method_5980(target);
            }
            // For a player target, method_29513 and method_29509 are called unless method_29508
            // already returns that player's id.
            if (target instanceof class_1657 && !target.method_5667().equals(golem.method_29508())) {
                golem.method_29513(target.method_5667());
                golem.method_29509();
            }
            GOLEM_ASSIGNMENTS.put(golem.method_5667(), new GolemAssignment(
                    level.method_27983().method_29177().toString(),
                    settlement.id(),
                    target.method_5667(),
                    settlement.anchor().method_10062(),
                    targetSetByDefense));
            // Counted after each golem, so later golems in the sorted order see the load and can
            // spread to other targets.
            targetLoads.merge(target.method_5667(), 1, Integer::sum);
        }
    }

    /**
     * Adds golems homed to this settlement but loaded outside the search box to the nearby live
     * golems. Sorting by UUID string keeps the order, and so the load spreading, the same between
     * scans.
     */
    private static List<class_1439> activeDefenseGolems(
            class_3218 level, DefenseSettlement settlement,
            List<class_1439> nearbyGolems) {
        Map<UUID, class_1439> result = new LinkedHashMap<>();
        nearbyGolems.stream()
                .filter(class_1297::method_5805)
                .forEach(golem -> result.put(golem.method_5667(), golem));
        GOLEM_HOMES.entrySet().stream()
                .filter(entry -> entry.getValue().settlementId().equals(settlement.id()))
                .map(entry -> level.method_14190(entry.getKey()))
                .filter(class_1439.class::isInstance)
                .map(class_1439.class::cast)
                .filter(class_1297::method_5805)
                .forEach(golem -> result.putIfAbsent(golem.method_5667(), golem));
        return result.values().stream()
                .sorted(Comparator.comparing(golem -> golem.method_5667().toString()))
                .toList();
    }

    /**
     * Lets the planner pick among eligible live aggressors, tries at most four picks, and drops
     * each one that fails the reachability check. For example, with 6 candidates at most 4 path
     * checks run.
     */
    private static Optional<class_1309> selectReachableGolemTarget(
            class_3218 level, DefenseSettlement settlement, class_1439 golem,
            class_1309 current, Map<UUID, Integer> targetLoads,
            boolean urgentOnly, long tick) {
        List<GolemDefensePlanner.TargetCandidate> remaining = settlement.activeAggressors().values().stream()
                .filter(snapshot -> !urgentOnly || GolemDefensePlanner.urgent(snapshot.kind()))
                .map(snapshot -> level.method_14190(snapshot.entityId()))
                .filter(class_1309.class::isInstance)
                .map(class_1309.class::cast)
                .filter(class_1309::method_5805)
                .filter(candidateTarget -> golemMayEngage(settlement, golem, candidateTarget))
                .map(candidateTarget -> {
                    AggressorSnapshot snapshot = settlement.activeAggressors().get(candidateTarget.method_5667());
                    return new GolemDefensePlanner.TargetCandidate(
                            candidateTarget.method_5667(),
                            snapshot.kind(),
                            snapshot.victimDamaged(),
                            golem.method_5858(candidateTarget),
                            current != null && current.method_5667().equals(candidateTarget.method_5667()));
                })
                .toList();
        List<GolemDefensePlanner.TargetCandidate> candidates =
                new ArrayList<>(remaining);
        int checks = Math.min(4, candidates.size());
        for (int attempt = 0; attempt < checks; attempt++) {
            Optional<UUID> selectedId = GOLEM_DEFENSE_PLANNER.select(candidates, targetLoads);
            if (selectedId.isEmpty()) {
                return Optional.empty();
            }
            class_1297 selected = level.method_14190(selectedId.get());
            if (selected instanceof class_1309 target && canGolemReach(golem, target, tick)) {
                return Optional.of(target);
            }
            candidates.removeIf(candidate -> candidate.targetId().equals(selectedId.get()));
        }
        return Optional.empty();
    }

    /**
     * Within 6 blocks (squared 36) reach is assumed without a path search.
     */
    private static boolean canGolemReach(class_1439 golem, class_1309 target, long tick) {
        if (golem.method_5858(target) <= 36.0) {
            return true;
        }
        GolemRouteCheck cached = GOLEM_ROUTE_CHECKS.get(golem.method_5667());
        // A cached result is reused only for the same target, at most 40 ticks old, and while the
        // target has moved at most 3 blocks (squared 9) from where it was checked.
        if (cached != null && cached.targetId().equals(target.method_5667())
                && tick - cached.checkedAtTick() <= ROUTE_REFRESH_INTERVAL_TICKS * 2
                && cached.targetPosition().method_10262(target.method_24515()) <= 9.0) {
            return cached.reachable();
        }
        class_11 path = golem.method_5942().method_6349(target, 1);
        // A path counts as reachable when method_21655 is true or method_21656 is at most 2.0. A
        // null path is unreachable.
        boolean reachable = path != null
                && (path.method_21655() || path.method_21656() <= 2.0F);
        GOLEM_ROUTE_CHECKS.put(golem.method_5667(), new GolemRouteCheck(
                target.method_5667(), target.method_24515().method_10062(), tick, reachable));
        return reachable;
    }

    /**
     * Counts the golems that can reach at least one of their four nearest eligible aggressors. The
     * stable count from GolemCapacityStabilityPolicy is returned instead of the raw count.
     */
    private static int reachableDefenseGolems(
            class_3218 level, DefenseSettlement settlement,
            List<class_1439> golems, long tick) {
        int reachable = 0;
        for (class_1439 golem : golems) {
            boolean canContribute = settlement.activeAggressors().keySet().stream()
                    .map(level::method_14190)
                    .filter(class_1309.class::isInstance)
                    .map(class_1309.class::cast)
                    .filter(class_1309::method_5805)
                    .filter(target -> golemMayEngage(settlement, golem, target))
                    .sorted(Comparator.comparingDouble(golem::method_5858))
                    .limit(4)
                    .anyMatch(target -> canGolemReach(golem, target, tick));
            if (canContribute) {
                reachable++;
            }
        }
        GolemCapacityStabilityPolicy.Sample sample =
                GolemCapacityStabilityPolicy.update(
                        GOLEM_CAPACITY_SAMPLES.get(settlement.id()),
                        reachable,
                        golems.size(),
                        tick,
                        GOLEM_CAPACITY_DROP_GRACE_TICKS);
        GOLEM_CAPACITY_SAMPLES.put(settlement.id(), sample);
        return sample.stableCount();
    }

    /**
     * Walks the golem back to its home anchor at 0.7 only when it is outside 8 blocks horizontally
     * or golemVerticalPursuitLimit vertically. Otherwise its movement is left alone.
     */
    private static void returnGolemToDefenseHome(
            class_1439 golem, GolemHome home) {
        if (!DefenseEngagementPolicy.targetWithinSettlementBoundary(
                position(home.anchor().method_46558()),
                position(golem.method_19538()),
                8.0,
                config.golemVerticalPursuitLimit)) {
            golem.method_5942().method_6337(
                    home.anchor().method_10263() + 0.5,
                    home.anchor().method_10264(),
                    home.anchor().method_10260() + 0.5,
                    0.7);
        }
    }

    /**
     * Passes golemPursuitRadius twice, once for each of the two radius parameters of the
     * engagement policy.
     */
    private static boolean golemMayEngage(
            DefenseSettlement settlement, class_1439 golem,
            class_1309 target) {
        return DefenseEngagementPolicy.golemMayEngage(
                position(settlement.anchor().method_46558()),
                position(golem.method_19538()),
                position(target.method_19538()),
                config.golemPursuitRadius,
                config.golemPursuitRadius,
                config.golemVerticalPursuitLimit);
    }

    private static DefenseEngagementPolicy.Position position(class_243 position) {
        return new DefenseEngagementPolicy.Position(
                position.field_1352, position.field_1351, position.field_1350);
    }

    /**
     * Runs every tick for this dimension only, so records belonging to other levels are not pruned
     * here. Golems that are not loaded here as class_1439 lose their home and assignment.
     */
    private static void refreshGolemAssignments(class_3218 level) {
        String dimension = level.method_27983().method_29177().toString();
        List<UUID> villageGolems = GOLEM_HOMES.entrySet().stream()
                .filter(entry -> entry.getValue().dimensionId().equals(dimension))
                .map(Map.Entry::getKey)
                .toList();
        for (UUID golemId : villageGolems) {
            class_1297 entity = level.method_14190(golemId);
            if (!(entity instanceof class_1439)) {
                GOLEM_HOMES.remove(golemId);
                GOLEM_ASSIGNMENTS.remove(golemId);
            }
        }

        DefensiveWorldState worldState = DefensiveWorldState.get(level);
        List<UUID> assignedGolems = GOLEM_ASSIGNMENTS.entrySet().stream()
                .filter(entry -> entry.getValue().dimensionId().equals(dimension))
                .map(Map.Entry::getKey)
                .toList();
        for (UUID golemId : assignedGolems) {
            GolemAssignment assignment = GOLEM_ASSIGNMENTS.get(golemId);
            class_1297 golemEntity = level.method_14190(golemId);
            class_1297 targetEntity = assignment == null ? null : level.method_14190(assignment.targetId());
            Optional<DefenseSettlement> settlement = assignment == null
                    ? Optional.empty()
                    : worldState.settlements().stream()
                            .filter(candidate -> candidate.id().equals(assignment.settlementId()))
                            .findFirst();
            // An assignment stays in effect only while the golem is loaded, the target is live,
            // the settlement still exists, and that settlement is in LOCAL_SKIRMISH or
            // FULL_DEFENCE.
            if (golemEntity instanceof class_1439 golem
                    && targetEntity instanceof class_1309 target
                    && target.method_5805()
                    && !settlement.isEmpty()
                    && isActiveGolemDefense(settlement.get())) {
                class_1309 current = golem.method_5968();
                // While the golem still chases the assigned target, the pursuit limits are
                // measured from the anchor stored with the assignment. Leaving them clears the
                // target even when the golem chose it itself.
                if (current != null && current.method_5667().equals(assignment.targetId())) {
                    if (!DefenseEngagementPolicy.golemMayEngage(
                            position(assignment.anchor().method_46558()),
                            position(golem.method_19538()),
                            position(target.method_19538()),
                            config.golemPursuitRadius,
                            config.golemPursuitRadius,
                            config.golemVerticalPursuitLimit)) {
                        clearDefenseGolemAssignment(golem, true);
                        GolemHome home = GOLEM_HOMES.get(golemId);
                        if (home != null) {
                            returnGolemToDefenseHome(golem, home);
                        }
                    }
                    continue;
                }
                // The golem has switched targets on its own, so only the record is dropped and its
                // new target is kept.
                GOLEM_ASSIGNMENTS.remove(golemId);
                continue;
            }

            // Assignments whose conditions failed are cleared. A defence-set target is also taken
            // off a loaded golem.
            if (golemEntity instanceof class_1439 golem) {
                clearDefenseGolemAssignment(golem, false);
            } else {
                GOLEM_ASSIGNMENTS.remove(golemId);
            }
        }
    }

    private static boolean isActiveGolemDefense(DefenseSettlement settlement) {
        return settlement.stateMachine().state() == SettlementState.LOCAL_SKIRMISH
                || settlement.stateMachine().state() == SettlementState.FULL_DEFENCE;
    }

    /**
     * Ends this settlement's golem assignments, clearing only targets set by defence. Golems that
     * chose their own targets keep chasing them.
     */
    private static void releaseGolemAssignments(class_3218 level, DefenseSettlement settlement) {
        List<UUID> assignedGolems = GOLEM_ASSIGNMENTS.entrySet().stream()
                .filter(entry -> entry.getValue().settlementId().equals(settlement.id()))
                .map(Map.Entry::getKey)
                .toList();
        for (UUID golemId : assignedGolems) {
            if (level.method_14190(golemId) instanceof class_1439 golem) {
                clearDefenseGolemAssignment(golem, false);
            } else {
                GOLEM_ASSIGNMENTS.remove(golemId);
            }
        }
    }

    /**
     * Always removes the record. The golem's target is cleared only while it is still the assigned
     * one and either defence set it or clearReinforcedTarget forces it.
     */
    private static void clearDefenseGolemAssignment(
            class_1439 golem, boolean clearReinforcedTarget) {
        GolemAssignment assignment = GOLEM_ASSIGNMENTS.remove(golem.method_5667());
        if (assignment == null) {
            return;
        }
        if (golem.method_5968() != null
                && golem.method_5968().method_5667().equals(assignment.targetId())
                && (assignment.targetSetByDefense() || clearReinforcedTarget)) {
            golem.method_5980(null);
            golem.method_5942().method_6340();
        }
    }

    /**
     * Turns the villager's head toward the nearest loaded aggressor without filtering out dead
     * ones. Nothing happens when none is loaded.
     */
    private static void faceNearestAggressor(class_3218 level, DefenseSettlement settlement, class_1646 villager) {
        settlement.activeAggressors().keySet().stream()
                .map(level::method_14190)
                .filter(class_1309.class::isInstance)
                .map(class_1309.class::cast)
                .min(Comparator.comparingDouble(villager::method_5858))
                .ifPresent(target -> villager.method_5988().method_6226(target, 20.0F, 20.0F));
    }

    /**
     * Unlike chooseCapacityAwareShelter, this skips marker, capacity and route safety checks, and
     * it can return empty.
     */
    private static Optional<class_2338> shelterFor(DefenseSettlement settlement, class_1646 villager) {
        Optional<class_2338> identityHome = (config.identityIntegrationEnabled
                ? DefensiveVillagersApi.identity() : Optional.<IdentityAdapter>empty())
                .flatMap(adapter -> adapter.ownedHomeFor((class_3218) villager.method_37908(), villager.method_5667()));
        if (identityHome.isPresent()) {
            return identityHome;
        }
        Optional<class_2338> registered = settlement.infrastructure(InfrastructureType.SHELTER).stream()
                .map(class_2338::method_10092)
                .min(Comparator.comparingDouble(villager.method_24515()::method_10262));
        if (registered.isPresent()) {
            return registered;
        }
        return villager.method_18868().method_18904(class_4140.field_18438)
                .map(globalPos -> globalPos.comp_2208().method_10062());
    }

    /**
     * Reuses a recorded handoff first. If that recipient is not among safeAdults, no guardian is
     * chosen this scan, and the child shelters alone instead of being paired with someone new.
     */
    private static Optional<class_1646> selectGuardian(
            class_3218 level, DefenseSettlement settlement,
            class_1646 child, List<class_1646> safeAdults) {
        Optional<UUID> encounterGuardian = GUARDIAN_HANDOFFS.recipientFor(child.method_5667());
        if (encounterGuardian.isPresent()) {
            return safeAdults.stream()
                    .filter(adult -> adult.method_5667().equals(encounterGuardian.get()))
                    .findFirst();
        }

        // Next comes the identity adapter's named guardian, then the nearest trusted adult, then
        // the nearest available adult. Whoever is chosen is offered to the handoff tracker through
        // tryRecord.
        Optional<UUID> assigned = (config.identityIntegrationEnabled
                ? DefensiveVillagersApi.identity() : Optional.<IdentityAdapter>empty())
                .flatMap(adapter -> adapter.guardianFor(level, child.method_5667()));
        Optional<class_1646> assignedGuardian = assigned
                .flatMap(uuid -> safeAdults.stream().filter(adult -> adult.method_5667().equals(uuid)).findFirst());
        if (assignedGuardian.isPresent()) {
            GUARDIAN_HANDOFFS.tryRecord(child.method_5667(), assignedGuardian.get().method_5667());
            return assignedGuardian;
        }
        List<UUID> trusted = (config.identityIntegrationEnabled
                ? DefensiveVillagersApi.identity() : Optional.<IdentityAdapter>empty())
                .map(adapter -> adapter.trustedAdultsFor(level, child.method_5667()))
                .orElse(List.of());
        Optional<class_1646> trustedAdult = safeAdults.stream()
                .filter(adult -> trusted.contains(adult.method_5667()))
                .min(Comparator.comparingDouble(child::method_5858));
        Optional<class_1646> selected = trustedAdult.isPresent()
                ? trustedAdult
                : safeAdults.stream().min(Comparator.comparingDouble(child::method_5858));
        selected.ifPresent(guardian -> GUARDIAN_HANDOFFS.tryRecord(
                child.method_5667(), guardian.method_5667()));
        return selected;
    }

    /**
     * Forgets the handoffs of the children in this settlement, so a later emergency pairs them
     * afresh.
     */
    private static void clearGuardianHandoffs(List<class_1646> villagers) {
        villagers.stream()
                .filter(class_1296::method_6109)
                .forEach(child -> GUARDIAN_HANDOFFS.forgetChild(child.method_5667()));
    }

    /**
     * Returns true when the villager is already within completionRange, when an earlier request
     * for the same target is still in progress, or when a new request is accepted. It returns
     * false while backed off or when the route is refused.
     */
    private static boolean requestMoveToEntity(
            class_3218 level, DefenseSettlement settlement, class_1646 villager,
            MovementIntentType type, class_1309 target, double speed, double completionRange) {
        RouteFailureKey requestKey = new RouteFailureKey(
                villager.method_5667(), type);
        // Arrival clears the request state, so the next call for this intent is treated as new.
        if (villager.method_5858(target) <= completionRange * completionRange) {
            villager.method_5942().method_6340();
            clearRouteRequest(requestKey);
            return true;
        }
        MovementRetryPolicy.Decision decision = movementDecision(
                requestKey, level.method_8510(),
                Optional.of(target.method_5667()), Optional.empty(),
                defensiveMovementActive(villager));
        // Any decision other than ATTEMPT skips pathfinding. Only KEEP_CURRENT_REQUEST counts as
        // success.
        if (decision != MovementRetryPolicy.Decision.ATTEMPT) {
            return decision == MovementRetryPolicy.Decision.KEEP_CURRENT_REQUEST;
        }

        MovementIntent intent = new MovementIntent(
                type, Optional.of(target.method_5667()), Optional.empty(),
                speed, completionRange);
        // The navigation adapter is used only when villagerAiIntegrationEnabled is set. Otherwise
        // the result is NOT_HANDLED.
        RouteResult result = (config.villagerAiIntegrationEnabled
                ? DefensiveVillagersApi.navigation() : Optional.<NavigationAdapter>empty())
                .map(adapter -> adapter.request(level, villager, intent))
                .orElse(RouteResult.NOT_HANDLED);
        boolean accepted = result == RouteResult.ACCEPTED || result == RouteResult.COMPLETED;
        // With the fallback enabled, NOT_HANDLED, FAILED and UNREACHABLE all fall through to
        // direct navigation, whose result replaces the adapter's.
        if (config.vanillaFallbackEnabled
                && (result == RouteResult.NOT_HANDLED
                        || result == RouteResult.FAILED
                        || result == RouteResult.UNREACHABLE)) {
            accepted = villager.method_5942().method_6335(target, speed);
        }
        // Counted for every attempted request, accepted or not. The count is shown in the ledger.
        settlement.recordPathRequest();
        recordRouteResult(
                requestKey,
                level.method_8510(),
                Optional.of(target.method_5667()),
                Optional.empty(),
                accepted);
        if (!accepted) {
            logRouteFailure(level, settlement, villager, type, result, target.method_24515());
        }
        return accepted;
    }

    /**
     * Same flow as requestMoveToEntity, but toward the centre of a block. Arrival is judged from
     * the villager's position to that centre.
     */
    private static boolean requestMoveToPosition(
            class_3218 level, DefenseSettlement settlement, class_1646 villager,
            MovementIntentType type, class_2338 target, double speed, double completionRange) {
        RouteFailureKey requestKey = new RouteFailureKey(
                villager.method_5667(), type);
        if (villager.method_19538().method_1025(target.method_46558())
                <= completionRange * completionRange) {
            villager.method_5942().method_6340();
            clearRouteRequest(requestKey);
            return true;
        }
        // An immutable copy is stored and compared, so a mutable position passed in cannot change
        // the recorded target later.
        Optional<class_2338> immutableTarget = Optional.of(target.method_10062());
        MovementRetryPolicy.Decision decision = movementDecision(
                requestKey, level.method_8510(),
                Optional.empty(), immutableTarget,
                defensiveMovementActive(villager));
        if (decision != MovementRetryPolicy.Decision.ATTEMPT) {
            return decision == MovementRetryPolicy.Decision.KEEP_CURRENT_REQUEST;
        }

        MovementIntent intent = new MovementIntent(
                type, Optional.empty(), Optional.of(target),
                speed, completionRange);
        RouteResult result = (config.villagerAiIntegrationEnabled
                ? DefensiveVillagersApi.navigation() : Optional.<NavigationAdapter>empty())
                .map(adapter -> adapter.request(level, villager, intent))
                .orElse(RouteResult.NOT_HANDLED);
        boolean accepted = result == RouteResult.ACCEPTED || result == RouteResult.COMPLETED;
        if (config.vanillaFallbackEnabled
                && (result == RouteResult.NOT_HANDLED
                        || result == RouteResult.FAILED
                        || result == RouteResult.UNREACHABLE)) {
            accepted = villager.method_5942().method_6337(
                    target.method_10263() + 0.5, target.method_10264(), target.method_10260() + 0.5, speed);
        }
        settlement.recordPathRequest();
        recordRouteResult(
                requestKey,
                level.method_8510(),
                Optional.empty(),
                immutableTarget,
                accepted);
        if (!accepted) {
            logRouteFailure(level, settlement, villager, type, result, target);
        }
        return accepted;
    }

    /**
     * With no history, the retry-after tick is 0 and the previous request tick is -1, so the first
     * request is never held back.
     */
    private static MovementRetryPolicy.Decision movementDecision(
            RouteFailureKey key,
            long tick,
            Optional<UUID> targetEntityId,
            Optional<class_2338> targetPosition,
            boolean currentRequestActive) {
        RouteRequestState previous = LAST_ROUTE_REQUESTS.get(key);
        boolean sameTarget = previous != null
                && previous.matches(targetEntityId, targetPosition);
        return MovementRetryPolicy.decide(
                tick,
                ROUTE_RETRY_AFTER_TICKS.getOrDefault(key, 0L),
                previous == null ? -1L : previous.requestedAtTick(),
                sameTarget,
                ROUTE_REFRESH_INTERVAL_TICKS,
                currentRequestActive);
    }

    /**
     * Movement counts as in progress when navigation is not idle or the method_18904 field_18445
     * memory is present.
     */
    private static boolean defensiveMovementActive(class_1646 villager) {
        return !villager.method_5942().method_6357()
                || villager.method_18868().method_18904(class_4140.field_18445).isPresent();
    }

    private static void recordRouteResult(
            RouteFailureKey key,
            long tick,
            Optional<UUID> targetEntityId,
            Optional<class_2338> targetPosition,
            boolean accepted) {
        LAST_ROUTE_REQUESTS.put(key, new RouteRequestState(
                targetEntityId,
                targetPosition,
                tick));
        if (accepted) {
            ROUTE_RETRY_AFTER_TICKS.remove(key);
        } else {
            // For example, an ENGAGE_RANGE failure at tick 1000 allows a retry from tick 1010, and
            // other intents from tick 1100.
            long backoff = key.type() == MovementIntentType.ENGAGE_RANGE
                    ? ENGAGEMENT_ROUTE_FAILURE_BACKOFF_TICKS
                    : ROUTE_FAILURE_BACKOFF_TICKS;
            ROUTE_RETRY_AFTER_TICKS.put(key, tick + backoff);
        }
    }

    private static void clearRouteRequest(RouteFailureKey key) {
        LAST_ROUTE_REQUESTS.remove(key);
        ROUTE_RETRY_AFTER_TICKS.remove(key);
    }

    /**
     * Drops players whose cooldown has run out, then removes incident origins that no longer
     * belong to a listed player.
     */
    private static void refreshHostilePlayers(class_3218 level, DefenseSettlement settlement, long tick) {
        settlement.hostilePlayers().entrySet().removeIf(entry ->
                DefenseEngagementPolicy.hostilePlayerExpired(
                        entry.getValue(), tick, config.hostilePlayerCooldownTicks));
        settlement.hostilePlayerOrigins().keySet().retainAll(
                settlement.hostilePlayers().keySet());
    }

    /**
     * The boundary is centred on where the player's aggression was recorded, or on the anchor when
     * no origin is stored.
     */
    private static boolean confirmedPlayerWithinDefenceArea(
            DefenseSettlement settlement, class_3222 player) {
        class_2338 incidentOrigin = Optional.ofNullable(
                settlement.hostilePlayerOrigins().get(player.method_5667()))
                .map(class_2338::method_10092)
                .orElse(settlement.anchor());
        return DefenseEngagementPolicy.targetWithinSettlementBoundary(
                position(incidentOrigin.method_46558()),
                position(player.method_19538()),
                config.pursuitBoundary,
                SETTLEMENT_VERTICAL_LINK_DISTANCE);
    }

    /**
     * Remembered hostile players are measured from their incident origin; all other targets from
     * the settlement anchor.
     */
    private static boolean targetWithinDefenceArea(
            DefenseSettlement settlement, class_1309 target) {
        if (target instanceof class_3222 player
                && settlement.hostilePlayers().containsKey(player.method_5667())) {
            return confirmedPlayerWithinDefenceArea(settlement, player);
        }
        return DefenseEngagementPolicy.targetWithinSettlementBoundary(
                position(settlement.anchor().method_46558()),
                position(target.method_19538()),
                config.pursuitBoundary,
                SETTLEMENT_VERTICAL_LINK_DISTANCE);
    }

    /**
     * Reserves from the pool only what the villager does not already hold. For RANGED, the first
     * flag asks for a weapon when none is held, and the second for ammunition when physical ammo
     * is on and the inventory has none.
     */
    private static boolean reserveRoleEquipment(class_1646 villager, DefenseRole role, EquipmentAvailability equipmentPool) {
        return switch (role) {
            case PROTECTOR, MELEE, RESERVE -> villager.method_6047().method_31573(ModTags.DEFENSIVE_WEAPONS)
                    || equipmentPool.reserveMeleeWeapon();
            case RANGED -> equipmentPool.reserveRangedKit(
                    !villager.method_6047().method_31573(ModTags.RANGED_WEAPONS),
                    config.physicalRangedAmmunition && !hasInventoryItem(villager, ModTags.RANGED_AMMUNITION));
            case SUPPORT -> hasSupportedPotion(villager) || equipmentPool.reserveSupportSupply();
            case CIVILIAN, REPAIR -> true;
        };
    }

    /**
     * Reasons are checked in a fixed order, so a child is reported as child whatever its health or
     * equipment. The health floor is retreatHealthThreshold, but never below 0.05.
     */
    private static String roleRejectionReason(class_1646 villager, DefenseRole configuredRole, boolean equipmentAvailable) {
        if (villager.method_6109()) {
            return "child";
        }
        if (!villager.method_5805()) {
            return "not_alive";
        }
        if (healthRatio(villager) < Math.max(config.retreatHealthThreshold, 0.05)) {
            return "low_health";
        }
        if (!equipmentAvailable) {
            return switch (configuredRole) {
                case PROTECTOR, MELEE, RESERVE -> "missing_defensive_weapon";
                case RANGED -> "missing_ranged_kit";
                case SUPPORT -> "missing_support_supply";
                case CIVILIAN, REPAIR -> "equipment_policy";
            };
        }
        return "role_policy";
    }

    private static void logRoleRejection(
            DefenseSettlement settlement, class_1646 villager, String profession,
            DefenseRole configuredRole, String reason, long tick) {
        RoleRejectionKey key = new RoleRejectionKey(villager.method_5667(), reason);
        if (tick - LAST_ROLE_REJECTION_TICKS.getOrDefault(key, LONG_AGO_TICK) < STATUS_LOG_INTERVAL_TICKS) {
            return;
        }
        LAST_ROLE_REJECTION_TICKS.put(key, tick);
        DefensiveMod.LOGGER.debug(
                "[roles] Settlement {} rejected villager {}: profession={}, role={}, reason={}",
                settlement.id(),
                villager.method_5667(),
                profession,
                configuredRole,
                reason);
    }

    /**
     * Checks only what the villager holds or carries, without touching rack stock.
     */
    private static boolean hasEquippedRoleEquipment(class_1646 villager, DefenseRole role) {
        return switch (role) {
            case PROTECTOR, MELEE, RESERVE -> villager.method_6047().method_31573(ModTags.DEFENSIVE_WEAPONS);
            case RANGED -> villager.method_6047().method_31573(ModTags.RANGED_WEAPONS)
                    && (!config.physicalRangedAmmunition || hasInventoryItem(villager, ModTags.RANGED_AMMUNITION));
            case SUPPORT -> hasSupportedPotion(villager);
            case CIVILIAN, REPAIR -> true;
        };
    }

    private static boolean hasInventoryItem(class_1646 villager, class_6862<class_1792> tag) {
        for (int slot = 0; slot < villager.method_35199().method_5439(); slot++) {
            if (villager.method_35199().method_5438(slot).method_31573(tag)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSupportedPotion(class_1646 villager) {
        for (int slot = 0; slot < villager.method_35199().method_5439(); slot++) {
            if (isSupportedPotion(villager.method_35199().method_5438(slot))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A stack qualifies only as item field_8436 whose contents match one of the five potions the
     * support actions can throw.
     */
    private static boolean isSupportedPotion(class_1799 stack) {
        if (!stack.method_31574(class_1802.field_8436)) {
            return false;
        }
        class_1844 contents = stack.method_57824(class_9334.field_49651);
        return contents != null && List.of(
                class_1847.field_8963,
                class_1847.field_8986,
                class_1847.field_8978,
                class_1847.field_8982,
                class_1847.field_9004)
                .stream()
                .anyMatch(contents::method_57401);
    }

    /**
     * Adds up item counts by tag across every rack slot. A stack carrying several tags is counted
     * under each.
     */
    private static EquipmentAvailability equipmentAvailability(List<ArmoryRackBlockEntity> armories) {
        EquipmentAvailability equipment = new EquipmentAvailability();
        for (ArmoryRackBlockEntity armory : armories) {
            for (int slot = 0; slot < armory.method_5439(); slot++) {
                class_1799 stack = armory.method_5438(slot);
                if (stack.method_31573(ModTags.DEFENSIVE_WEAPONS)) {
                    equipment.addMeleeWeapons(stack.method_7947());
                }
                if (stack.method_31573(ModTags.RANGED_WEAPONS)) {
                    equipment.addRangedWeapons(stack.method_7947());
                }
                if (stack.method_31573(ModTags.RANGED_AMMUNITION)) {
                    equipment.addRangedAmmunition(stack.method_7947());
                }
                if (isSupportedPotion(stack)) {
                    equipment.addSupportSupplies(stack.method_7947());
                }
            }
        }
        return equipment;
    }

    /**
     * For example, a loan in field_6169 is searched in the order field_6169, field_6173,
     * field_6171, field_6174, field_6172, field_6166. A slot outside the list is left out
     * entirely.
     */
    private static List<class_1304> orderedLoanSlots(class_1304 preferred) {
        List<class_1304> result = new ArrayList<>(LOAN_EQUIPMENT_SLOTS.size());
        if (LOAN_EQUIPMENT_SLOTS.contains(preferred)) {
            result.add(preferred);
        }
        for (class_1304 slot : LOAN_EQUIPMENT_SLOTS) {
            if (slot != preferred) {
                result.add(slot);
            }
        }
        return List.copyOf(result);
    }

    /**
     * Logs at most one failure per villager and intent every 40 ticks.
     */
    private static void logRouteFailure(
            class_3218 level, DefenseSettlement settlement, class_1646 villager,
            MovementIntentType type, RouteResult adapterResult, class_2338 destination) {
        RouteFailureKey key = new RouteFailureKey(villager.method_5667(), type);
        long tick = level.method_8510();
        if (tick - LAST_ROUTE_FAILURE_TICKS.getOrDefault(key, LONG_AGO_TICK) < 40) {
            return;
        }
        LAST_ROUTE_FAILURE_TICKS.put(key, tick);
        DefensiveMod.LOGGER.debug(
                "[navigation] Settlement {} could not route villager {} for {} to {} (adapter={})",
                settlement.id(), villager.method_5667(), type, destination, adapterResult);
    }

    /**
     * Packed positions whose block entity is not an ArmoryRackBlockEntity are skipped, so removed
     * racks do not break callers.
     */
    private static List<ArmoryRackBlockEntity> armories(class_3218 level, DefenseSettlement settlement) {
        List<ArmoryRackBlockEntity> result = new ArrayList<>();
        for (long packedPosition : settlement.infrastructure(InfrastructureType.ARMORY)) {
            if (level.method_8321(class_2338.method_10092(packedPosition)) instanceof ArmoryRackBlockEntity armory) {
                result.add(armory);
            }
        }
        return List.copyOf(result);
    }

    /**
     * The allied and ignored tags win over the aggressor tag. Villagers, golems and players are
     * never classified here, while class_3763 entities qualify without a tag.
     */
    private static boolean isClassifiedAggressor(class_1309 entity) {
        if (!entity.method_5805() || entity.method_7325()) {
            return false;
        }
        if (entity.method_5864().method_20210(ModTags.IGNORED_ENTITIES) || entity.method_5864().method_20210(ModTags.ALLIED_ENTITIES)) {
            return false;
        }
        if (entity instanceof class_1646 || entity instanceof class_1439 || entity instanceof class_1657) {
            return false;
        }
        return entity instanceof class_3763 || entity.method_5864().method_20210(ModTags.AGGRESSORS);
    }

    /**
     * A hostile that recently hurt something, or is targeting a villager or golem, is passed to
     * the policy with zero distances. Otherwise it is relevant only if some villager is within the
     * ambient radius horizontally and vertically.
     */
    private static boolean ambientThreatRelevant(
            class_1309 aggressor, List<class_1646> villagers,
            List<class_1439> golems, boolean recentlyDamagedProtectedEntity) {
        class_1309 currentTarget = aggressor instanceof class_1308 mob
                ? mob.method_5968() : null;
        boolean targetingProtectedEntity = currentTarget != null
                && (villagers.stream().anyMatch(currentTarget::equals)
                || golems.stream().anyMatch(currentTarget::equals));
        if (recentlyDamagedProtectedEntity || targetingProtectedEntity) {
            return AmbientThreatPolicy.shouldActivate(
                    recentlyDamagedProtectedEntity,
                    targetingProtectedEntity,
                    0.0,
                    0.0,
                    AMBIENT_THREAT_RADIUS,
                    AMBIENT_THREAT_VERTICAL_LIMIT);
        }
        return villagers.stream().anyMatch(villager -> {
            double horizontalX = aggressor.method_23317() - villager.method_23317();
            double horizontalZ = aggressor.method_23321() - villager.method_23321();
            double horizontalDistance = Math.sqrt(
                    horizontalX * horizontalX + horizontalZ * horizontalZ);
            double verticalDistance =
                    Math.abs(aggressor.method_23318() - villager.method_23318());
            return AmbientThreatPolicy.shouldActivate(
                    false,
                    false,
                    horizontalDistance,
                    verticalDistance,
                    AMBIENT_THREAT_RADIUS,
                    AMBIENT_THREAT_VERTICAL_LIMIT);
        });
    }

    /**
     * Weights are taken from tuning for players, 3.0 for raiders, 4.0 for the high-threat tag and
     * 1.0 otherwise. An item in method_6047 multiplies danger by 1.25, so an armed high-threat mob
     * gets weight 4.0 with multiplier 1.25.
     */
    private static AggressorSnapshot snapshot(
            class_1309 entity, AggressorKind kind,
            double vulnerableDistance, boolean victimDamaged) {
        double weight = kind == AggressorKind.HOSTILE_PLAYER
                ? tuning.playerThreatScore()
                : kind == AggressorKind.RAID_PARTICIPANT
                        ? 3.0
                        : entity.method_5864().method_20210(ModTags.HIGH_THREAT_AGGRESSORS) ? 4.0 : 1.0;
        double dangerMultiplier = entity.method_6047().method_7960() ? 1.0 : 1.25;
        return new AggressorSnapshot(
                entity.method_5667(), class_7923.field_41177.method_10221(entity.method_5864()).toString(),
                kind, weight, healthRatio(entity), dangerMultiplier, vulnerableDistance,
                victimDamaged, true);
    }

    /**
     * Finds live villagers in a box reaching settlementRadius horizontally and 24 blocks
     * vertically from the anchor. Ownership by this settlement settles overlapping records.
     */
    private static List<class_1646> nearbyVillagers(class_3218 level, DefensiveWorldState worldState, DefenseSettlement settlement) {
        return level.method_8390(class_1646.class, new class_238(settlement.anchor())
                .method_1009(config.settlementRadius, 24.0, config.settlementRadius),
                villager -> villager.method_5805() && worldState.owns(settlement, villager.method_24515()));
    }

    private static List<class_1439> nearbyGolems(
            class_3218 level, DefensiveWorldState worldState,
            DefenseSettlement settlement) {
        List<class_1439> golems = level.method_8390(
                class_1439.class,
                new class_238(settlement.anchor()).method_1009(
                        config.golemSearchRadius,
                        24.0,
                        config.golemSearchRadius),
                golem -> golem.method_5805()
                        && worldState.owns(settlement, golem.method_24515()));
        // Each call re-homes the golems it finds to this settlement, overwriting any earlier home.
        golems.forEach(golem -> registerGolemHome(level, settlement, golem));
        return golems;
    }

    /**
     * Collects the raid at the anchor's members first, then any other raider in the awareness box
     * that passes method_5805 and method_16482. With a radius of 48 and a pursuit boundary of 32,
     * the box still uses the 96 minimum.
     */
    private static List<class_3763> activeRaidParticipants(
            class_3218 level, DefenseSettlement settlement, class_3765 directRaid) {
        Map<UUID, class_3763> participants = new LinkedHashMap<>();
        if (directRaid != null && directRaid.method_16504()) {
            directRaid.method_35213().stream()
                    .filter(class_1297::method_5805)
                    .forEach(raider -> participants.put(raider.method_5667(), raider));
        }
        double awarenessRadius = Math.max(
                96.0,
                (double) config.settlementRadius + config.pursuitBoundary);
        level.method_8390(
                        class_3763.class,
                        new class_238(settlement.anchor()).method_1009(
                                awarenessRadius,
                                SETTLEMENT_VERTICAL_LINK_DISTANCE,
                                awarenessRadius),
                        raider -> raider.method_5805() && raider.method_16482())
                .forEach(raider -> participants.putIfAbsent(
                        raider.method_5667(), raider));
        return List.copyOf(participants.values());
    }

    private static boolean hasOwnedActiveRaid(
            class_3218 level, DefensiveWorldState worldState,
            DefenseSettlement settlement) {
        class_3765 raid = level.method_19502(settlement.anchor());
        return raid != null && raid.method_16504()
                && worldState.owns(settlement, raid.method_16495());
    }

    /**
     * Unlike nearbyGolems, there is no ownership check, so a load event can adopt golems that
     * overlap a neighbouring settlement.
     */
    private static void adoptNearbyVillageGolems(class_3218 level, DefenseSettlement settlement) {
        level.method_8390(
                class_1439.class,
                new class_238(settlement.anchor()).method_1009(
                        config.golemSearchRadius,
                        24.0,
                        config.golemSearchRadius),
                class_1297::method_5805).forEach(golem ->
                registerGolemHome(level, settlement, golem));
    }

    private static void adoptGolemIfNearSettlement(class_3218 level, class_1439 golem) {
        DefensiveWorldState.get(level)
                .nearest(golem.method_24515(), config.golemSearchRadius)
                .ifPresent(settlement -> registerGolemHome(
                        level, settlement, golem));
    }

    /**
     * Overwrites any earlier home, so the last settlement to register a golem owns it.
     */
    private static GolemHome registerGolemHome(
            class_3218 level, DefenseSettlement settlement, class_1439 golem) {
        GolemHome home = new GolemHome(
                level.method_27983().method_29177().toString(),
                settlement.id(),
                settlement.anchor().method_10062());
        GOLEM_HOMES.put(golem.method_5667(), home);
        return home;
    }

    private static double nearestVillagerDistance(class_1309 entity, List<class_1646> villagers) {
        return villagers.stream().mapToDouble(entity::method_5739).min().orElse(config.settlementRadius);
    }

    /**
     * A max health of zero or less gives 0 instead of dividing by zero.
     */
    private static double healthRatio(class_1309 entity) {
        return entity.method_6063() <= 0.0F ? 0.0 : entity.method_6032() / entity.method_6063();
    }

    private static long scanInterval(SettlementState state) {
        return state == SettlementState.NORMAL ? config.normalScanIntervalTicks : config.activeScanIntervalTicks;
    }

    /**
     * Consolidates first, so a new block joins the merged record rather than a duplicate. The
     * settlement is then scanned right away.
     */
    public static void registerInfrastructure(class_3218 level, class_2338 pos, InfrastructureType type) {
        DefensiveWorldState state = DefensiveWorldState.get(level);
        state.consolidateNearby(config.settlementRadius, SETTLEMENT_VERTICAL_LINK_DISTANCE, level.method_8510());
        DefenseSettlement settlement = state.getOrCreateNearby(
                SettlementLocator.anchorForInfrastructure(level, pos),
                config.settlementRadius,
                SETTLEMENT_VERTICAL_LINK_DISTANCE,
                level.method_8510());
        settlement.registerInfrastructure(type, pos);
        settlement.requestImmediateScan(level.method_8510());
        state.method_80();
    }

    /**
     * Returns false without registering anything when the position holds no ArmoryRackBlockEntity.
     */
    public static boolean registerGeneratedArmory(class_3218 level, class_2338 pos, UUID villageId) {
        if (!(level.method_8321(pos) instanceof ArmoryRackBlockEntity armory)) {
            return false;
        }
        armory.markGenerated(villageId, level.method_8510());
        registerInfrastructure(level, pos, InfrastructureType.ARMORY);
        // The nearest settlement within twice the radius also gets an immediate scan. It may
        // differ from the one the rack was registered into.
        DefensiveWorldState.get(level)
                .nearest(pos, config.settlementRadius * 2.0)
                .ifPresent(settlement -> settlement.requestImmediateScan(level.method_8510()));
        return true;
    }

    /**
     * Removes the entry from the nearest settlement within 96 blocks, if any. The world state is
     * marked afterwards either way.
     */
    public static void unregisterInfrastructure(class_3218 level, class_2338 pos, InfrastructureType type) {
        DefensiveWorldState state = DefensiveWorldState.get(level);
        state.nearest(pos, 96.0).ifPresent(settlement -> settlement.unregisterInfrastructure(type, pos));
        state.method_80();
    }

    /**
     * Settles a rack's loans before the rack is removed. Loans of borrowers that are not loaded
     * stay open with only a warning; otherwise the stack is returned, or a one-item copy with its
     * marker cleared is dropped at dropPosition unless it is a reserve stack.
     */
    public static void prepareArmoryRemoval(
            class_3218 level,
            ArmoryRackBlockEntity armory,
            class_2338 dropPosition) {
        for (ArmoryLoan loan : List.copyOf(armory.activeLoans())) {
            class_1297 entity = level.method_14190(loan.villagerId());
            if (!(entity instanceof class_1646 villager)) {
                DefensiveMod.LOGGER.warn(
                        "[equipment] Rack {} was removed while borrower {} for loan {} was unloaded",
                        armory.armoryId(),
                        loan.villagerId(),
                        loan.reservationId());
                continue;
            }
            if (tryReturnLoan(armory, loan, villager)) {
                continue;
            }
            for (class_1304 slot : orderedLoanSlots(loan.equipmentSlot())) {
                class_1799 equipped = villager.method_6118(slot);
                if (!ArmoryRackBlockEntity.hasLoanId(
                        equipped, loan.reservationId())) {
                    continue;
                }
                // Works on a one-item copy from method_46651(1). Then method_7934(1) is called on
                // the original and the slot is emptied, so the marked stack leaves the villager.
                class_1799 recovered = equipped.method_46651(1);
                ArmoryRackBlockEntity.clearLoanMarker(recovered);
                if (!ArmoryReserve.isReserve(recovered)) {
                    class_2248.method_9577(level, dropPosition, recovered);
                }
                equipped.method_7934(1);
                villager.method_5673(slot, class_1799.field_8037);
                break;
            }
            // Reached even when no marked stack was found, so the loan is closed either way.
            armory.markLost(loan.reservationId());
        }
    }

    /**
     * Uses the nearest settlement within 96 blocks and shows the first 8 characters of its id.
     */
    public static class_2561 infrastructureSummary(class_3218 level, class_2338 pos, InfrastructureType type) {
        return DefensiveWorldState.get(level).nearest(pos, 96.0)
                .<class_2561>map(settlement -> class_2561.method_43469(
                        "message.defensivemod.infrastructure_status",
                        type.name(),
                        settlement.stateMachine().state().name(),
                        settlement.id().toString().substring(0, 8)))
                .orElseGet(() -> class_2561.method_43471("message.defensivemod.no_settlement"));
    }

    /**
     * Sends a LedgerSnapshotPayload when the client can receive it. Otherwise it falls back to two
     * chat lines with fewer fields.
     */
    public static void sendLedgerSummary(class_3222 player) {
        class_3218 level = player.method_51469();
        Optional<DefenseSettlement> nearest = DefensiveWorldState.get(level)
                .nearest(player.method_24515(), 128.0);
        if (nearest.isEmpty()) {
            player.method_7353(class_2561.method_43471("message.defensivemod.no_settlement"), false);
            return;
        }

        DefenseSettlement settlement = nearest.get();
        if (ServerPlayNetworking.canSend(player, LedgerSnapshotPayload.ID)) {
            // Reports the stock status of the oldest generated rack. Without one it reports NONE
            // when the settlement has no armory, and MANUAL otherwise.
            String armoryStatus = armories(level, settlement).stream()
                    .filter(ArmoryRackBlockEntity::isGenerated)
                    .sorted(Comparator.comparingLong(ArmoryRackBlockEntity::generatedAtTick))
                    .map(ArmoryRackBlockEntity::stockStatus)
                    .findFirst()
                    .orElse(settlement.infrastructure(InfrastructureType.ARMORY).isEmpty()
                            ? "NONE" : "MANUAL");
            ServerPlayNetworking.send(player, new LedgerSnapshotPayload(
                    settlement.id(),
                    settlement.stateMachine().state().name(),
                    settlement.stateMachine().transitionReason(),
                    settlement.activeAggressors().size(),
                    settlement.hostilePlayers().size(),
                    settlement.assignments().size(),
                    settlement.infrastructure(InfrastructureType.GUARD_POST).size(),
                    settlement.infrastructure(InfrastructureType.SHELTER).size(),
                    settlement.infrastructure(InfrastructureType.ARMORY).size(),
                    armoryStatus,
                    (int) settlement.pendingRepairs().values().stream()
                            .filter(repair -> repair.status() != RepairStatus.COMPLETED
                                    && repair.status() != RepairStatus.ABORTED)
                            .count(),
                    nearbyGolems(level, DefensiveWorldState.get(level), settlement).size(),
                    settlement.scansPerformed(),
                    settlement.pathRequests()));
            return;
        }

        player.method_7353(
                class_2561.method_43469("message.defensivemod.ledger_header",
                settlement.stateMachine().state().name(), settlement.stateMachine().transitionReason()), false);
        player.method_7353(class_2561.method_43469(
                "message.defensivemod.ledger_counts",
                settlement.activeAggressors().size(), settlement.assignments().size(),
                settlement.infrastructure(InfrastructureType.SHELTER).size(),
                settlement.infrastructure(InfrastructureType.ARMORY).size()), false);
    }

    /**
     * Classifies the aggressor as onVillagerDamaged does, but without the self-damage check, and
     * uses the tick carried by the signal.
     */
    public static void onLocalDistress(LocalDistressSignal signal) {
        class_1297 victimEntity = signal.world().method_14190(signal.victimId());
        class_1297 aggressorEntity = signal.world().method_14190(signal.aggressorId());
        if (!(victimEntity instanceof class_1646 victim)
                || !(aggressorEntity instanceof class_1309 aggressor)
                || aggressor.method_7325()) {
            return;
        }
        AggressorKind kind;
        if (aggressor instanceof class_3222) {
            kind = AggressorKind.HOSTILE_PLAYER;
        } else if (aggressor instanceof class_3763) {
            kind = AggressorKind.RAID_PARTICIPANT;
        } else if (isClassifiedAggressor(aggressor)) {
            kind = AggressorKind.HOSTILE_MOB;
        } else {
            return;
        }
        recordAggression(signal.world(), victim, aggressor, kind, signal.tick());
    }

    /**
     * Queues a repair only when repair is enabled, the block type changed, the old state carries
     * REPAIRABLE_BLOCKS, and a player did not break it this same tick.
     */
    public static void onBlockChanged(class_3218 level, class_2338 pos, class_2680 oldState, class_2680 newState) {
        if (!config.repairEnabled
                || oldState.method_26204() == newState.method_26204()
                || !oldState.method_26164(ModTags.REPAIRABLE_BLOCKS)) {
            return;
        }
        BlockChangeKey key = new BlockChangeKey(
                level.method_27983().method_29177().toString(), pos.method_10063());
        if (RECENT_PLAYER_BLOCK_CHANGES.getOrDefault(
                key, Long.MIN_VALUE) == level.method_8510()) {
            return;
        }
        class_1792 resource = oldState.method_26204().method_8389();
        // Old blocks whose item is field_8162 are skipped, since there would be no resource to
        // consume.
        if (resource == class_1802.field_8162) {
            return;
        }
        DefensiveWorldState worldState = DefensiveWorldState.get(level);
        worldState.nearest(pos, config.settlementRadius * 2.0).ifPresent(settlement -> {
            SettlementState state = settlement.stateMachine().state();
            // Changes are recorded only while the nearest settlement is in a state other than
            // NORMAL or RECOVERY.
            if (state == SettlementState.NORMAL || state == SettlementState.RECOVERY) {
                return;
            }
            // A position with an open repair is not queued again, so the first recorded original
            // state is kept.
            boolean alreadyRecorded = settlement.pendingRepairs().values().stream()
                    .anyMatch(existing -> existing.position().equals(pos)
                            && existing.status() != RepairStatus.COMPLETED
                            && existing.status() != RepairStatus.ABORTED);
            if (alreadyRecorded) {
                return;
            }
            PendingBlockRepair repair = new PendingBlockRepair(
                    UUID.randomUUID(), pos, class_2512.method_10686(oldState),
                    class_2512.method_10686(newState),
                    class_7923.field_41178.method_10221(resource).toString(),
                    RepairStatus.QUEUED);
            settlement.pendingRepairs().put(repair.repairId(), repair);
            worldState.method_80();
        });
    }

    /**
     * Loads a fresh config, then passes the new tuning to every level's world state along with its
     * current tick.
     */
    public static void reloadConfiguration(MinecraftServer server) {
        applyConfig(DefensiveConfig.load());
        for (class_3218 level : server.method_3738()) {
            DefensiveWorldState.get(level).reconfigure(tuning, level.method_8510());
        }
    }

    /**
     * Client-side villagers never block trading here. On the server, the decision rests with the
     * role from an active-duty settlement.
     */
    public static boolean blocksTrading(class_1646 villager) {
        if (!(villager.method_37908() instanceof class_3218 level)) {
            return false;
        }
        return DefenderInteractionPolicy.blocksTrading(
                assignedRole(level, villager.method_5667()));
    }

    /**
     * Returns the first role found among settlements whose state has duties active, or null when
     * none has one. Callers compare the result with ==.
     */
    private static DefenseRole assignedRole(class_3218 level, UUID villagerId) {
        return DefensiveWorldState.get(level).settlements().stream()
                .filter(settlement -> DefensiveDutyPolicy.assignmentsActive(
                        settlement.stateMachine().state()))
                .map(settlement -> settlement.assignments().get(villagerId))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    /**
     * Keeps the four config-derived fields consistent. The evaluator is rebuilt so it uses the new
     * tuning.
     */
    private static void applyConfig(DefensiveConfig loadedConfig) {
        config = loadedConfig;
        tuning = loadedConfig.tuning();
        threatEvaluator = new ThreatEvaluator(tuning);
        rolePolicy = loadedConfig.rolePolicy();
    }

    /**
     * Ordered pair: the same two entities with roles swapped form a different key.
     */
    private record AttackKey(UUID victimId, UUID aggressorId) {
    }

    /**
     * Dimension id plus packed block position, so equal positions in different levels do not
     * collide.
     */
    private record BlockChangeKey(String dimensionId, long position) {
    }

    private record RouteFailureKey(
            UUID villagerId, MovementIntentType type) {
    }

    private record RoleRejectionKey(UUID villagerId, String reason) {
    }

    /**
     * Holds at most one of an entity id or a block position, plus the tick of the request.
     */
    private record RouteRequestState(
            Optional<UUID> targetEntityId,
            Optional<class_2338> targetPosition,
            long requestedAtTick) {
        /**
         * Null becomes empty and positions are copied with method_10062, so stored targets cannot
         * change and compare by value.
         */
        private RouteRequestState {
            targetEntityId = targetEntityId == null
                    ? Optional.empty() : targetEntityId;
            targetPosition = targetPosition == null
                    ? Optional.empty()
                    : targetPosition.map(class_2338::method_10062);
        }

        /**
         * Equal only when both the entity id and the position match exactly, including both being
         * empty.
         */
        private boolean matches(
                Optional<UUID> entityId, Optional<class_2338> position) {
            return targetEntityId.equals(entityId)
                    && targetPosition.equals(position);
        }
    }

    /**
     * targetSetByDefense decides whether releasing the assignment may also clear the golem's
     * current target.
     */
    private record GolemAssignment(
            String dimensionId, UUID settlementId,
            UUID targetId, class_2338 anchor, boolean targetSetByDefense) {
    }

    private record GolemHome(
            String dimensionId, UUID settlementId, class_2338 anchor) {
    }

    /**
     * One cached reachability answer, valid for the stored target while it stays near
     * targetPosition.
     */
    private record GolemRouteCheck(
            UUID targetId, class_2338 targetPosition,
            long checkedAtTick, boolean reachable) {
    }

    /**
     * Groups the current, original and replacement block states as NBT compounds so processRepairs
     * can compare them by equality.
     */
    private record NbtCompoundView(class_2487 current, class_2487 original, class_2487 replacement) {
    }
}
