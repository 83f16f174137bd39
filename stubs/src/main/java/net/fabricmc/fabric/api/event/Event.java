/*
 * Stand-in for Fabric API's Event; not named by the mod, the type of every EVENT-style field (abstract class).
 */
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public abstract class Event<T> {
    /** listeners in registration order */
    protected final List<T> listeners = new ArrayList<>();
    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    /**
     * Listeners always run in registration order; unlike Fabric API's Event, this stub has no
     * phases or phase ordering to register under.
     */
    public void register(T listener) {
        if (listener == null) throw new NullPointerException("listener");
        synchronized (listeners) {
            listeners.add(listener);
            rebuildInvoker();
        }
    }

    public List<T> listeners() {
        synchronized (listeners) {
            return Collections.unmodifiableList(new ArrayList<>(listeners));
        }
    }

    protected abstract void rebuildInvoker();

    static final class ArrayBacked<T> extends Event<T> {
        private final Class<? super T> type;
        private final Function<T[], T> factory;

        ArrayBacked(Class<? super T> type, Function<T[], T> factory) {
            this.type = type;
            this.factory = factory;
            rebuildInvoker();
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void rebuildInvoker() {
            T[] arr = (T[]) java.lang.reflect.Array.newInstance(type, listeners.size());
            invoker = factory.apply(listeners.toArray(arr));
        }
    }
}
