/*
 * Stand-in for Xaero's World Map PlayerTrackerSystemManager: the registered tracker systems by name.
 */
package xaero.map.radar.tracker.system;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayerTrackerSystemManager {
    private final Map<String, IPlayerTrackerSystem<?>> systems = new LinkedHashMap<>();

    public synchronized void register(String name, IPlayerTrackerSystem<?> system) {
        if (systems.containsKey(name)) throw new IllegalArgumentException("Player tracker system already registered: " + name);
        systems.put(name, system);
    }

    /** The registered systems, in order (host side). */
    public synchronized Map<String, IPlayerTrackerSystem<?>> systems() {
        return java.util.Collections.unmodifiableMap(new LinkedHashMap<>(systems));
    }
}
