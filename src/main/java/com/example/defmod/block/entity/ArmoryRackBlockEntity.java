/*
 * Keeps a fixed-size item list and a map of active loans keyed by reservation id, so villagers can
 * borrow one unit at a time. borrowBest scores the accepted stacks, takes one unit, writes the
 * reservation id into that unit's custom data and records an ArmoryLoan. returnLoan or
 * recoverMissingLoan later puts a unit back near the loan's original slot and drops the record,
 * while markLost drops the record with no item. Reserve stock recognised by ArmoryReserve cannot
 * be removed or cleared through the inventory methods, and insertReserve adds it once per stock
 * key, only while the rack is generated and stocking is not disabled. method_11014 and
 * method_11007 read and write all of this state under fixed tag names.
 */
package com.example.defmod.block.entity;

import com.example.defmod.equipment.ArmoryReserve;
import com.example.defmod.equipment.GeneratedArmoryPlanner;
import com.example.defmod.registry.ModBlockEntities;
import com.example.defmod.screen.ArmoryScreenHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import net.minecraft.class_1262;
import net.minecraft.class_1263;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3908;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class ArmoryRackBlockEntity extends class_2586 implements class_1263, class_3908 {

    /**
     * Slot count of the backing list; every slot loop runs from zero up to its size.
     */
    public static final int SIZE = 27;

    private final class_2371<class_1799> stacks = class_2371.method_10213(SIZE, class_1799.field_8037);
    /**
     * The only record of outstanding loans; isSlotReserved, freeStockSlots and the
     * one-loan-per-equipment-slot check all scan its values.
     */
    private final Map<UUID, ArmoryLoan> activeLoans = new HashMap<>();
    /**
     * Stock keys already stocked once; a key stays here after its reserve stack is lent out, so
     * insertReserve never stocks the same key twice.
     */
    private final Set<String> provisionedStockKeys = new HashSet<>();
    /**
     * Starts random and is replaced on read when the tag carries an ArmoryId; reserve stacks are
     * marked with it.
     */
    private UUID armoryId = UUID.randomUUID();
    private UUID villageId;
    private boolean generated;
    private boolean stockingDisabled;
    /**
     * Long.MAX_VALUE stands for "not generated" and is also the read fallback.
     */
    private long generatedAtTick = Long.MAX_VALUE;
    private int stockSchemaVersion;
    private String stockProfileHash = "";
    /**
     * Set to MANUAL, UNPROVISIONED, AUXILIARY, READY or INCOMPLETE by the methods below.
     */
    private String stockStatus = "MANUAL";
    private boolean enchantmentRollCompleted;

    public ArmoryRackBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.ARMORY_RACK, pos, state);
    }

    @Override
    public int method_5439() {
        return stacks.size();
    }

    @Override
    public boolean method_5442() {
        // Reserve stacks count as contents, so a rack holding only reserve stock is not reported
        // empty.
        return stacks.stream().allMatch(class_1799::method_7960);
    }

    @Override
    public class_1799 method_5438(int slot) {
        return stacks.get(slot);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        // Reserve stock cannot be taken out through the inventory interface.
        if (ArmoryReserve.isReserve(stacks.get(slot))) {
            return class_1799.field_8037;
        }
        // The change hook runs only when something was actually taken.
        class_1799 result = class_1262.method_5430(stacks, slot, amount);
        if (!result.method_7960()) {
            method_5431();
        }
        return result;
    }

    @Override
    public class_1799 method_5441(int slot) {
        // Same reserve guard as method_5434, for taking a whole slot.
        if (ArmoryReserve.isReserve(stacks.get(slot))) {
            return class_1799.field_8037;
        }
        class_1799 result = class_1262.method_5428(stacks, slot);
        if (!result.method_7960()) {
            method_5431();
        }
        return result;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        // Writes to the original slot of an active loan are dropped silently, which keeps that
        // slot for returnLoan, the one caller that tries it first.
        if (isSlotReserved(slot)) {
            return;
        }
        class_1799 current = stacks.get(slot);
        // Example: a slot holding reserve stock under key "a" accepts reserve stock keyed "a" but
        // rejects a plain stack or key "b"; a slot without reserve stock accepts anything.
        if (ArmoryReserve.isReserve(current)
            && (!ArmoryReserve.isReserve(stack)
                || !ArmoryReserve.stockKey(current).equals(ArmoryReserve.stockKey(stack)))) {
            return; // a reserve slot only accepts reserve stock with the same key
        }
        stacks.set(slot, stack);
        stack.method_58408(method_58350(stack));
        method_5431();
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return class_1263.method_49105(this, player);
    }

    @Override
    public void method_5448() {
        // Only non-reserve slots are emptied; reserve stacks and loan records survive.
        for (int i = 0; i < stacks.size(); i++) {
            if (!ArmoryReserve.isReserve(stacks.get(i))) {
                stacks.set(i, class_1799.field_8037);
            }
        }
        method_5431();
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43471("container.defensivemod.armory_rack");
    }

    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return new ArmoryScreenHandler(syncId, playerInventory, this);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        // The list, loans and provisioned keys are all cleared first, so nothing from the earlier
        // state carries over into what the tag rebuilds.
        stacks.clear();
        class_1262.method_5429(nbt, stacks, registries);
        activeLoans.clear();
        provisionedStockKeys.clear();
        armoryId = nbt.method_25928("ArmoryId") ? nbt.method_25926("ArmoryId") : UUID.randomUUID();
        villageId = nbt.method_25928("VillageId") ? nbt.method_25926("VillageId") : null;
        generated = nbt.method_10577("GeneratedArmory");
        stockingDisabled = nbt.method_10577("StockingDisabled");
        // Without a usable GeneratedAtTick the field falls back to the same Long.MAX_VALUE default
        // it starts with.
        generatedAtTick = nbt.method_10573("GeneratedAtTick", 4) ? nbt.method_10537("GeneratedAtTick") : Long.MAX_VALUE;
        stockSchemaVersion = nbt.method_10550("StockSchemaVersion");
        stockProfileHash = nbt.method_10558("StockProfileHash");
        stockStatus = nbt.method_10558("StockStatus");
        enchantmentRollCompleted = nbt.method_10577("EnchantmentRollCompleted");
        // A blank status is derived from the generated flag: UNPROVISIONED when generated,
        // otherwise MANUAL.
        if (stockStatus.isBlank()) {
            stockStatus = generated ? "UNPROVISIONED" : "MANUAL";
        }
        class_2499 provisioned = nbt.method_10554("ProvisionedStockKeys", 8);
        for (int i = 0; i < provisioned.size(); i++) {
            provisionedStockKeys.add(provisioned.method_10608(i));
        }
        class_2499 list = nbt.method_10554("ActiveLoans", 10);
        for (int entryIndex = 0; entryIndex < list.size(); entryIndex++) {
            class_2487 entry = list.method_10602(entryIndex);
            // Entries lacking Reservation or Villager are skipped with no error; other missing
            // fields take whatever defaults the tag getters return.
            if (entry.method_25928("Reservation") && entry.method_25928("Villager")) {
                // Loans saved without an equipment slot default to the main hand and stay recoverable.
                boolean hasEquipmentSlot = entry.method_10573("EquipmentSlot", 8);
                // A stored name that does not parse also ends up on the same default through the
                // equipmentSlot helper.
                class_1304 equipmentSlot = hasEquipmentSlot
                    ? equipmentSlot(entry.method_10558("EquipmentSlot"))
                    : class_1304.field_6173;
                // Example: an entry with no EquipmentSlot is eligible whatever its flag says; one
                // with a slot uses its stored flag, which borrowBest always writes as false.
                boolean legacyRecoveryEligible = !hasEquipmentSlot
                    || entry.method_10577("LegacyRecoveryEligible");
                ArmoryLoan loan = new ArmoryLoan(
                    entry.method_25926("Reservation"),
                    entry.method_25926("Villager"),
                    entry.method_10550("Slot"),
                    entry.method_10558("Item"),
                    equipmentSlot,
                    legacyRecoveryEligible,
                    entry.method_10558("ReserveStockKey"),
                    entry.method_10537("BorrowedAt")
                );
                // A repeated reservation id in the list overwrites the earlier entry.
                activeLoans.put(loan.reservationId(), loan);
            }
        }
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        class_1262.method_5426(nbt, stacks, registries);
        nbt.method_25927("ArmoryId", armoryId);
        if (villageId != null) {
            nbt.method_25927("VillageId", villageId);
        }
        nbt.method_10556("GeneratedArmory", generated);
        nbt.method_10556("StockingDisabled", stockingDisabled);
        // Written even when it still holds Long.MAX_VALUE, which reads back unchanged.
        nbt.method_10544("GeneratedAtTick", generatedAtTick);
        nbt.method_10569("StockSchemaVersion", stockSchemaVersion);
        nbt.method_10582("StockProfileHash", stockProfileHash);
        nbt.method_10582("StockStatus", stockStatus);
        nbt.method_10556("EnchantmentRollCompleted", enchantmentRollCompleted);
        class_2499 provisioned = new class_2499();
        // Keys are sorted so the saved order does not depend on HashSet iteration.
        provisionedStockKeys.stream().sorted().forEach(key -> provisioned.add(class_2519.method_23256(key)));
        nbt.method_10566("ProvisionedStockKeys", provisioned);
        class_2499 list = new class_2499();
        for (ArmoryLoan loan : activeLoans.values()) {
            class_2487 entry = new class_2487();
            entry.method_25927("Reservation", loan.reservationId());
            entry.method_25927("Villager", loan.villagerId());
            entry.method_10569("Slot", loan.originalSlot());
            entry.method_10582("Item", loan.itemId());
            // The slot is saved by the name from method_5923 and parsed back by the equipmentSlot
            // helper on read.
            entry.method_10582("EquipmentSlot", loan.equipmentSlot().method_5923());
            entry.method_10556("LegacyRecoveryEligible", loan.legacyRecoveryEligible());
            entry.method_10582("ReserveStockKey", loan.reserveStockKey());
            entry.method_10544("BorrowedAt", loan.borrowedAtTick());
            list.add(entry);
        }
        nbt.method_10566("ActiveLoans", list);
    }

    /** Borrows the first accepted unit. */
    public Optional<BorrowedArmoryStack> borrowFirst(
        UUID villagerId,
        class_1304 equipmentSlot,
        Predicate<class_1799> accepted,
        long tick
    ) {
        // With every score 0.0 the strict comparison in borrowBest never replaces its first pick,
        // so the lowest-index accepted slot wins.
        return borrowBest(villagerId, equipmentSlot, accepted, stack -> 0.0D, tick);
    }

    /** Marks and removes the highest-scoring borrowable unit. */
    public Optional<BorrowedArmoryStack> borrowBest(
        UUID villagerId,
        class_1304 equipmentSlot,
        Predicate<class_1799> accepted,
        ToDoubleFunction<class_1799> score,
        long tick
    ) {
        // A villager holds at most one loan per equipment slot.
        if (activeLoans.values().stream().anyMatch(loan -> loan.villagerId().equals(villagerId)
            && loan.equipmentSlot() == equipmentSlot)) {
            return Optional.empty();
        }
        // Example: accepted scores 2.0 at slot 3, 5.0 at slot 7 and 5.0 at slot 9 select slot 7,
        // because a tie does not replace the current pick; a stack scoring negative infinity or
        // NaN can never be selected.
        int selectedSlot = -1;
        double selectedScore = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < stacks.size(); i++) {
            class_1799 available = stacks.get(i);
            if (!available.method_7960() && accepted.test(available)) {
                double candidateScore = score.applyAsDouble(available);
                if (candidateScore > selectedScore) {
                    selectedScore = candidateScore;
                    selectedSlot = i;
                }
            }
        }
        if (selectedSlot < 0) {
            return Optional.empty();
        }
        // takeForDefense skips the reserve guard, so reserve stock can be lent; exactly one unit
        // is taken.
        class_1799 borrowed = takeForDefense(selectedSlot, 1);
        UUID reservationId = UUID.randomUUID();
        // The marker under DefensiveVillagersLoan is what returnLoan later checks with hasLoanId.
        class_9279.method_57452(class_9334.field_49628, borrowed,
            customData -> customData.method_25927("DefensiveVillagersLoan", reservationId));
        // The item id string is compared on return and used to rebuild the item in
        // recoverMissingLoan; the stock key is empty for non-reserve items; eligibility is always
        // false for loans made here.
        ArmoryLoan loan = new ArmoryLoan(
            reservationId,
            villagerId,
            selectedSlot,
            class_7923.field_41178.method_10221(borrowed.method_7909()).toString(),
            equipmentSlot,
            false,
            ArmoryReserve.stockKey(borrowed).orElse(""),
            tick
        );
        activeLoans.put(reservationId, loan);
        method_5431();
        return Optional.of(new BorrowedArmoryStack(reservationId, borrowed));
    }

    /**
     * Mirrors borrowBest's checks without taking anything, returning negative infinity both when
     * the villager already holds a loan for that slot and when nothing is accepted.
     */
    public double bestAvailableScore(
        UUID villagerId,
        class_1304 equipmentSlot,
        Predicate<class_1799> accepted,
        ToDoubleFunction<class_1799> score
    ) {
        if (activeLoans.values().stream().anyMatch(loan -> loan.villagerId().equals(villagerId)
            && loan.equipmentSlot() == equipmentSlot)) {
            return Double.NEGATIVE_INFINITY;
        }
        return stacks.stream()
            .filter(stack -> !stack.method_7960() && accepted.test(stack))
            .mapToDouble(score)
            .max()
            .orElse(Double.NEGATIVE_INFINITY);
    }

    /** Puts one unit of the loaned stack back if it carries this reservation's marker. */
    public boolean returnLoan(UUID reservationId, class_1799 returned) {
        // A return needs a known loan, a non-empty stack, the same item id and this reservation's
        // marker; any mismatch leaves everything unchanged.
        ArmoryLoan loan = activeLoans.get(reservationId);
        if (loan == null
            || returned.method_7960()
            || !class_7923.field_41178.method_10221(returned.method_7909()).toString().equals(loan.itemId())
            || !hasLoanId(returned, reservationId)) {
            return false;
        }
        // Only one unit is moved back even if the returned stack holds more.
        class_1799 single = returned.method_46651(1);
        // The stored unit loses the marker so it no longer matches any loan.
        clearLoanMarker(single);
        if (!insertAtOrAfter(loan.originalSlot(), single)) {
            return false;
        }
        // The caller's stack shrinks and the loan ends only after insertion succeeds, so a full
        // rack leaves both as they were.
        returned.method_7934(1);
        activeLoans.remove(reservationId);
        method_5431();
        return true;
    }

    /** Forgets a loan without returning its item. */
    public void markLost(UUID reservationId) {
        // No item goes back; the change hook runs only if a loan was really removed.
        if (activeLoans.remove(reservationId) != null) {
            method_5431();
        }
    }

    public boolean recoverMissingLoan(UUID reservationId) {
        ArmoryLoan loan = activeLoans.get(reservationId);
        // Loans recorded by borrowBest are stored as not eligible, so only loans read back as
        // eligible can be recreated here.
        if (loan == null || !loan.legacyRecoveryEligible()) {
            return false;
        }
        // A new single unit is built from the stored item id and, when a stock key was recorded,
        // re-marked as reserve with this rack's armoryId.
        class_1799 recovered = new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654(loan.itemId())));
        if (!loan.reserveStockKey().isBlank()) {
            ArmoryReserve.mark(recovered, armoryId, loan.reserveStockKey());
        }
        // An empty built stack or a rack with no room fails without ending the loan.
        if (recovered.method_7960() || !insertAtOrAfter(loan.originalSlot(), recovered)) {
            return false;
        }
        activeLoans.remove(reservationId);
        method_5431();
        return true;
    }

    public List<ArmoryLoan> activeLoans() {
        // Callers get a copy, so they cannot change the loan map.
        return List.copyOf(activeLoans.values());
    }

    public boolean isSlotReserved(int slot) {
        // Linear scan of all loans on each call; insertPlayerStack calls it once per slot.
        return activeLoans.values().stream().anyMatch(loan -> loan.originalSlot() == slot);
    }

    /** Takes items without the reserve check applied to inventory removal. */
    public class_1799 takeForDefense(int slot, int amount) {
        // Used by borrowBest; unlike method_5434 it will take reserve stock.
        class_1799 result = class_1262.method_5430(stacks, slot, amount);
        if (!result.method_7960()) {
            method_5431();
        }
        return result;
    }

    /** Merges a player-supplied, non-reserve stack into the rack. */
    public boolean insertPlayerStack(class_1799 supplied) {
        // Players cannot supply reserve-marked stock here.
        if (supplied.method_7960() || ArmoryReserve.isReserve(supplied)) {
            return false;
        }
        // First pass tops up matching non-reserve stacks outside loan slots. Example: supplying 20
        // to a slot holding 50 with a limit of 64 moves 14 and carries 6 on to later slots.
        for (int slot = 0; slot < stacks.size(); slot++) {
            if (isSlotReserved(slot)) {
                continue;
            }
            class_1799 current = stacks.get(slot);
            if (!ArmoryReserve.isReserve(current)
                && class_1799.method_31577(current, supplied)
                && current.method_7947() < current.method_7914()) {
                int moved = Math.min(supplied.method_7947(), current.method_7914() - current.method_7947());
                current.method_7933(moved);
                supplied.method_7934(moved);
                method_5431();
                if (supplied.method_7960()) {
                    return true;
                }
            }
        }
        // Second pass puts what remains into the first empty unreserved slot as a copy and zeroes
        // the supplied count; a false result can still follow a partial merge.
        for (int slot = 0; slot < stacks.size(); slot++) {
            if (!isSlotReserved(slot) && stacks.get(slot).method_7960()) {
                stacks.set(slot, supplied.method_7972());
                supplied.method_7939(0);
                method_5431();
                return true;
            }
        }
        return false;
    }

    /** Inserts a marked reserve stack once per stock key. */
    public boolean insertReserve(class_1799 stack, String key) {
        // freeStockSlots also counts active loans, so lent units still use up stock capacity.
        if (!canStock() || stack.method_7960() || provisionedStockKeys.contains(key) || freeStockSlots() <= 0) {
            return false;
        }
        // A copy is marked and stored, so the caller's stack is untouched; the key is recorded
        // only when a slot was found.
        for (int i = 0; i < stacks.size(); i++) {
            if (!isSlotReserved(i) && stacks.get(i).method_7960()) {
                class_1799 reserve = stack.method_7972();
                ArmoryReserve.mark(reserve, armoryId, key);
                stacks.set(i, reserve);
                provisionedStockKeys.add(key);
                method_5431();
                return true;
            }
        }
        return false;
    }

    /**
     * One-time switch; later calls leave village, tick and status unchanged.
     */
    public void markGenerated(UUID generatedVillageId, long tick) {
        if (generated) {
            return;
        }
        generated = true;
        villageId = generatedVillageId;
        generatedAtTick = tick;
        stockStatus = "UNPROVISIONED";
        method_5431();
    }

    /**
     * Sets AUXILIARY once; repeat calls do nothing.
     */
    public void disableStocking() {
        if (!stockingDisabled) {
            stockingDisabled = true;
            stockStatus = "AUXILIARY";
            method_5431();
        }
    }

    /**
     * Example: a disabled generated rack goes back to UNPROVISIONED when its status is AUXILIARY;
     * a rack that was never generated stays disabled.
     */
    public void enableStocking() {
        // Only generated armories can resume stocking.
        if (generated && stockingDisabled) {
            stockingDisabled = false;
            if ("AUXILIARY".equals(stockStatus)) {
                stockStatus = "UNPROVISIONED";
            }
            method_5431();
        }
    }

    public void recordStockProfile(String profileHash, boolean complete) {
        // The schema version always comes from GeneratedArmoryPlanner.STOCK_SCHEMA_VERSION,
        // whatever was stored before.
        stockSchemaVersion = GeneratedArmoryPlanner.STOCK_SCHEMA_VERSION;
        stockProfileHash = profileHash;
        stockStatus = complete
            ? "READY"
            : "INCOMPLETE";
        method_5431();
    }

    /**
     * The flag only moves from false to true.
     */
    public void completeEnchantmentRoll() {
        if (!enchantmentRollCompleted) {
            enchantmentRollCompleted = true;
            method_5431();
        }
    }

    public UUID armoryId() {
        return armoryId;
    }

    public Optional<UUID> villageId() {
        return Optional.ofNullable(villageId);
    }

    public boolean isGenerated() {
        return generated;
    }

    /**
     * insertReserve checks this first.
     */
    public boolean canStock() {
        return generated && !stockingDisabled;
    }

    public long generatedAtTick() {
        return generatedAtTick;
    }

    public int stockSchemaVersion() { return stockSchemaVersion; }

    public String stockProfileHash() { return stockProfileHash; }

    public String stockStatus() { return stockStatus; }

    public boolean enchantmentRollCompleted() { return enchantmentRollCompleted; }

    /**
     * Callers get a copy of the set.
     */
    public Set<String> provisionedStockKeys() { return Set.copyOf(provisionedStockKeys); }

    public int occupiedSlots() {
        return (int) stacks.stream().filter(stack -> !stack.method_7960()).count();
    }

    public int freeStockSlots() {
        // Example: with GeneratedArmoryPlanner.MAX_OCCUPIED_SLOTS at 20, 12 occupied slots and 3
        // loans leave 5; a negative result is clamped to 0.
        return Math.max(0, GeneratedArmoryPlanner.MAX_OCCUPIED_SLOTS - occupiedSlots() - activeLoans.size());
    }

    public static boolean hasLoanId(class_1799 stack, UUID reservationId) {
        return loanId(stack).filter(reservationId::equals).isPresent();
    }

    public static Optional<UUID> loanId(class_1799 stack) {
        // Null and empty stacks have no loan id.
        if (stack == null || stack.method_7960()) {
            return Optional.empty();
        }
        class_9279 customData = stack.method_57824(class_9334.field_49628);
        if (customData == null) {
            return Optional.empty();
        }
        class_2487 nbt = customData.method_57461();
        // Empty when the custom data has no DefensiveVillagersLoan entry.
        return nbt.method_25928("DefensiveVillagersLoan")
            ? Optional.of(nbt.method_25926("DefensiveVillagersLoan"))
            : Optional.empty();
    }

    public static void clearLoanMarker(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        // Only the loan entry is removed from the custom data; other entries stay.
        class_9279.method_57452(class_9334.field_49628, stack,
            customData -> customData.method_10551("DefensiveVillagersLoan"));
    }

    private boolean insertAtOrAfter(int preferredSlot, class_1799 returned) {
        // Builds the try order with the preferred slot first and the rest ascending. Example:
        // preferred 4 gives 4, 0, 1, 2, 3, 5, and so on.
        List<Integer> order = new ArrayList<>(stacks.size());
        order.add(preferredSlot);
        for (int i = 0; i < stacks.size(); i++) {
            if (i != preferredSlot) {
                order.add(i);
            }
        }
        for (int slot : order) {
            // The preferred slot is tried even when it is reserved, since both callers still hold
            // the loan that reserves it while they insert.
            if (slot != preferredSlot && isSlotReserved(slot)) {
                continue;
            }
            class_1799 current = stacks.get(slot);
            if (current.method_7960()) {
                // An empty slot takes a copy of the whole given stack.
                stacks.set(slot, returned.method_7972());
                return true;
            }
            // A matching stack with room grows by exactly one, which fits both callers because
            // each passes a single unit; this method never runs the change hook, so its callers
            // do.
            if (class_1799.method_31577(current, returned)
                && current.method_7947() < current.method_7914()) {
                current.method_7933(1);
                return true;
            }
        }
        return false;
    }

    /**
     * A name that method_5924 cannot parse, whether it returns null or throws, falls back to the
     * same default slot used when the tag has none.
     */
    private static class_1304 equipmentSlot(String name) {
        try {
            class_1304 parsed = class_1304.method_5924(name);
            return parsed == null ? class_1304.field_6173 : parsed;
        } catch (IllegalArgumentException ignored) {
            return class_1304.field_6173;
        }
    }
}
