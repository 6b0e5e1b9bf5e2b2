// Stand-in for Fabric API's EventFactory (net.fabricmc.fabric.api.event.EventFactory): array-backed events.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.Function;

public final class EventFactory {
    /**
     * Lacks Fabric's event phases and the register(phase, listener) overload; listeners run in
     * registration order.
     */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<>() {
            @SuppressWarnings("unchecked")
            private T[] handlers = (T[]) Array.newInstance(type, 0);

            {
                invoker = invokerFactory.apply(handlers);
            }

            @Override
            public synchronized void register(T listener) {
                if (listener == null) throw new NullPointerException("Tried to register a null listener");
                handlers = Arrays.copyOf(handlers, handlers.length + 1);
                handlers[handlers.length - 1] = listener;
                invoker = invokerFactory.apply(handlers);
            }
        };
    }

    private EventFactory() {
    }
}
