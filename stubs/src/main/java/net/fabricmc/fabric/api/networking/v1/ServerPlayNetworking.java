// Stand-in for Fabric API's ServerPlayNetworking (net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking): sends to the one stand-in client in this JVM.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ServerPlayNetworking {
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        // The player is ignored; Fabric checks that player's registered channels.
        return ClientPlayNetworking.canReceive(id);
    }

    @SuppressWarnings("unchecked")
    public static void send(class_3222 player, class_8710 payload) {
        class_8710.class_9154<class_8710> id = (class_8710.class_9154<class_8710>) payload.method_56479();
        class_9139<? super class_9129, class_8710> codec = PayloadTypeRegistry.playS2C().codec(id);
        if (codec == null) throw new IllegalArgumentException("Payload " + id.comp_2242() + " is not registered for play S2C");
        // Round-trips through the codec to one in-process client instead of sending over the
        // player's connection.
        class_9129 buf = new class_9129(player.method_37908().method_30349());
        codec.encode(buf, payload);
        ClientPlayNetworking.deliver(id, codec.decode(buf));
    }

    private ServerPlayNetworking() {
    }
}
