/*
 * Keeps a child-to-recipient map in which the first recorded recipient for a child wins. Entries
 * are dropped per child, per recipient, or all at once, and snapshot hands out an immutable copy.
 */
package com.example.defmod.guardian;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/** Tracks which child belongs to which committed guardian handoff recipient. */
public final class GuardianHandoffTracker {
    private final Map<UUID, UUID> childRecipients = new HashMap<>();

    public boolean tryRecord(UUID childId, UUID recipientId) {
        // putIfAbsent leaves an existing mapping intact and returns it, so a second record for the
        // same child returns false.
        return childRecipients.putIfAbsent(childId, recipientId) == null;
    }

    public Optional<UUID> recipientFor(UUID childId) {
        return Optional.ofNullable(childRecipients.get(childId));
    }

    public void forgetChild(UUID childId) { childRecipients.remove(childId); }

    public void forgetRecipient(UUID recipientId) {
        // Drops every child mapped to this recipient, not just the first one.
        childRecipients.entrySet().removeIf(entry -> entry.getValue().equals(recipientId));
    }

    public void clearEncounter() { childRecipients.clear(); }

    public Map<UUID, UUID> snapshot() { return Map.copyOf(childRecipients); }
}
