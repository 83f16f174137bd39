/*
 * Stand-in for Fabric API's EventFactory; used by the event holders (lifecycle, connection, render events) to build their Event fields.
 */
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    /** createArrayBacked: the invoker is rebuilt from the listener array after every register */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event.ArrayBacked<>(type, invokerFactory);
    }
}
