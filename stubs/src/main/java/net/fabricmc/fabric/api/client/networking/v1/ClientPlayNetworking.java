// Stand-in for Fabric API's ClientPlayNetworking (net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.comp_2242(), handler) == null;
    }

    /** Stand-in member: whether a receiver is registered for id and the stand-in client is running. */
    public static boolean canReceive(class_8710.class_9154<?> id) {
        return RECEIVERS.containsKey(id.comp_2242()) && class_310.method_1551().isStarted();
    }

    /** Stand-in member: hands a decoded payload to its receiver, as the client connection would. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void deliver(class_8710.class_9154<T> id, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(id.comp_2242());
        class_310 client = class_310.method_1551();
        if (handler != null && client.isStarted()) handler.receive(payload, () -> client);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
    }

    private ClientPlayNetworking() {
    }
}
