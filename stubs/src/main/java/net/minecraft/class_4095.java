// Stand-in for Minecraft 1.21.4's Brain (net.minecraft.entity.ai.brain.Brain), written for this mod's calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_4095 {
    private final Map<class_4140<?>, Object> memories = new HashMap<>();

    /**
     * Values of any type are kept; Minecraft ignores types the brain lacks.
     */
    public <U> void method_18878(class_4140<U> type, U value) {
        if (value == null) {
            memories.remove(type);
        } else {
            memories.put(type, value);
        }
    }

    public void method_18875(class_4140<?> type) { memories.remove(type); }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> method_18904(class_4140<U> type) { return Optional.ofNullable((U) memories.get(type)); }
}
