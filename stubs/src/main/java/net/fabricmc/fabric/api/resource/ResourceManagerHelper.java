/*
 * Stand-in for Fabric API's ResourceManagerHelper (interface): one helper per resource type, keeping its
 * reload listeners in registration order.
 */
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_4013;

public interface ResourceManagerHelper {

    static ResourceManagerHelper get(class_3264 type) {
        return Impl.of(type);
    }

    void registerReloadListener(IdentifiableResourceReloadListener listener);

    /** The registered listeners, in order (host side). */
    List<IdentifiableResourceReloadListener> listeners();

    /** Runs every synchronous listener's reload against the manager, in order (host side). */
    default void reload(class_3300 manager) {
        // Listeners run in registration order, while Fabric API sorts them by their declared
        // dependencies; a listener that is not a synchronous reloader is skipped here rather than
        // reloaded.
        for (IdentifiableResourceReloadListener l : listeners()) {
            if (l instanceof class_4013 sync) sync.method_14491(manager);
        }
    }

    final class Impl implements ResourceManagerHelper {
        private static final Map<class_3264, Impl> HELPERS = new EnumMap<>(class_3264.class);

        private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

        private Impl() {
        }

        static synchronized Impl of(class_3264 type) {
            return HELPERS.computeIfAbsent(type, t -> new Impl());
        }

        @Override
        public synchronized void registerReloadListener(IdentifiableResourceReloadListener listener) {
            for (IdentifiableResourceReloadListener l : listeners) {
                if (l.getFabricId().equals(listener.getFabricId())) {
                    System.err.println("Tried to register resource reload listener "
                            + listener.getFabricId() + " twice!");
                    return;
                }
            }
            listeners.add(listener);
        }

        @Override
        public synchronized List<IdentifiableResourceReloadListener> listeners() {
            return List.copyOf(listeners);
        }
    }
}
