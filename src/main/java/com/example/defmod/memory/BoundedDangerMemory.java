/*
 * Keeps a tick-ordered list of danger records, pruned on every add. Expiry is measured against the
 * tick passed in, so active also filters by age.
 */
package com.example.defmod.memory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Danger records ordered by tick. Records older than the time-to-live are
 * dropped, and only the newest {@code maximumEntries} are kept.
 */
public final class BoundedDangerMemory {
    private final int maximumEntries;
    private final long ttlTicks;
    private final List<DangerRecord> records = new ArrayList<>();

    public BoundedDangerMemory(int maximumEntries, long ttlTicks) {
        this.maximumEntries = maximumEntries;
        this.ttlTicks = ttlTicks;
    }

    public void add(DangerRecord record, long tick) {
        Objects.requireNonNull(record, "record");
        records.add(record);
        // Sorting after each add keeps the oldest record first, so removeFirst in prune drops the
        // oldest. The sort is stable, so records with equal ticks keep their insertion order.
        records.sort(Comparator.comparingLong(DangerRecord::tick));
        prune(tick);
    }

    /**
     * Filters by age again because records can expire between adds without being pruned.
     */
    public List<DangerRecord> active(long tick) {
        return records.stream()
                .filter(record -> !expired(record, tick))
                .toList();
    }

    public void restore(List<DangerRecord> restored, long tick) {
        records.clear();
        // Records are re-added one at a time through add, so a restored list larger than the
        // maximum keeps only its newest entries.
        restored.forEach(record -> add(record, tick));
    }

    private void prune(long tick) {
        records.removeIf(record -> expired(record, tick));
        while (records.size() > maximumEntries) {
            records.removeFirst();
        }
    }

    private boolean expired(DangerRecord record, long tick) {
        // A record expires only when strictly older than the TTL. With a TTL of 100 and a record
        // at tick 0, it is still active at tick 100 and expired at tick 101.
        return tick - record.tick() > ttlTicks;
    }
}
