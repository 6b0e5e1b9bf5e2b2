/*
 * Keeps an unmodifiable copy of the mappings, so later edits to the caller's map are not seen, and
 * withMapping builds a new policy instead of changing this one. selectRole also gives CIVILIAN to
 * fit villagers whose profession has no mapping.
 */
package com.example.defmod.role;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Maps professions to defence roles; villagers unfit for duty stay civilians. */
public record RolePolicy(Map<String, DefenseRole> mappings, double minimumHealthRatio) {
    public RolePolicy {
        mappings = Map.copyOf(Objects.requireNonNull(mappings, "mappings"));
    }

    public RolePolicy withMapping(String professionId, DefenseRole role) {
        Map<String, DefenseRole> updated = new HashMap<>(mappings);
        updated.put(Objects.requireNonNull(professionId, "professionId"), Objects.requireNonNull(role, "role"));
        return new RolePolicy(updated, minimumHealthRatio);
    }

    public DefenseRole selectRole(VillagerProfile profile) {
        Objects.requireNonNull(profile, "profile");
        // A health ratio equal to the minimum passes: with a minimum of 0.5, a ratio of 0.5 is fit
        // and 0.49 is not.
        boolean fit = profile.adult()
                && profile.alive()
                && profile.healthRatio() >= minimumHealthRatio
                && !profile.exemptFromDuty()
                && !profile.incapacitated()
                && profile.equipmentAvailable();
        return fit ? mappings.getOrDefault(profile.professionId(), DefenseRole.CIVILIAN) : DefenseRole.CIVILIAN;
    }
}
