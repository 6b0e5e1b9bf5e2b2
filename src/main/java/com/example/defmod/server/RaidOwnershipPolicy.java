package com.example.defmod.server;

/**
 * Ownership gates for raid participants.
 */
public final class RaidOwnershipPolicy {
    private RaidOwnershipPolicy() {
    }

    /**
     * Being inside the defense boundary is only a candidate check; the
     * participant is claimed when its position is owned or an attack was
     * recently confirmed.
     */
    public static boolean claimsParticipant(boolean insideDefenseBoundary,
                                     boolean ownsParticipantPosition,
                                     boolean recentlyConfirmedAttack) {
        return insideDefenseBoundary
                && (ownsParticipantPosition || recentlyConfirmedAttack);
    }

    /**
     * A settlement is active for a raid when it owns the raid centre or has
     * claimed at least one participant.
     */
    public static boolean activeForSettlement(boolean ownsActiveRaidCenter,
                                       long claimedParticipants) {
        return ownsActiveRaidCenter || claimedParticipants > 0L;
    }
}
