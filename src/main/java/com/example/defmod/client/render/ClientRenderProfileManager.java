/*
 * Loads a client render profile from resources and exposes the arm pose it selects. initialize
 * registers one instance as a Fabric resource reload listener. On each reload, method_14491 parses
 * PROFILE as JSON into Profile, maps its armPose text onto ArmPose and stores the result in the
 * shared static field that armPose() returns.
 */
package com.example.defmod.client.render;

import com.example.defmod.DefensiveMod;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

@Environment(EnvType.CLIENT)
public final class ClientRenderProfileManager implements SimpleSynchronousResourceReloadListener {
    private static final Gson GSON = new Gson();
    private static final class_2960 PROFILE = DefensiveMod.id("render_profile.json");
    private static final class_2960 LISTENER_ID = DefensiveMod.id("render_profiles");
    /**
     * Written only once, at the end of each reload, and read through armPose(). volatile makes the
     * newest value visible to readers on other threads without locking.
     */
    private static volatile ArmPose armPose = ArmPose.VINDICATOR;

    public static void initialize() {
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new ClientRenderProfileManager());
    }

    public static ArmPose armPose() {
        return armPose;
    }

    @Override
    public class_2960 getFabricId() {
        return LISTENER_ID;
    }

    @Override
    public void method_14491(class_3300 manager) {
        // Starts at the default, so a missing file, a null parse or a caught error all yield
        // VINDICATOR rather than the previous reload's value.
        ArmPose replacement = ArmPose.VINDICATOR;
        try {
            Optional<class_3298> resource = manager.method_14486(PROFILE);
            if (resource.isPresent()) {
                try (Reader reader = resource.get().method_43039()) {
                    // Gson returns null for an empty file and leaves armPose null when the key is
                    // absent; the check below covers both cases.
                    Profile parsed = GSON.fromJson(reader, Profile.class);
                    if (parsed != null && parsed.armPose != null) {
                        // Spaces and case are ignored: " player_like " trims to "player_like" and
                        // uppercases to PLAYER_LIKE. An unknown name makes valueOf throw
                        // IllegalArgumentException, which is caught below. Locale.ROOT keeps the
                        // case mapping the same in every locale.
                        replacement = ArmPose.valueOf(parsed.armPose.trim().toUpperCase(Locale.ROOT));
                    }
                }
            }
        } catch (IOException | IllegalArgumentException | JsonParseException exception) {
            DefensiveMod.LOGGER.warn("Invalid defensive villager render profile; using VINDICATOR: {}", exception.getMessage());
        }
        armPose = replacement;
        DefensiveMod.LOGGER.info("Defensive villager arm pose profile: {}", replacement);
    }

    @Environment(EnvType.CLIENT)
    public enum ArmPose {
        VINDICATOR,
        PLAYER_LIKE
    }

    @Environment(EnvType.CLIENT)
    private static final class Profile {
        /**
         * Gson fills this field by reflection from the JSON key armPose; no code here assigns it.
         */
        @SuppressWarnings("unused")
        private String armPose;
    }
}
