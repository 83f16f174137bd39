/*
 * Stand-in for Xaero's Minimap player tracker manager (what HudMod.getPlayerTracker() gives): the registered
 * trackers by name.
 */
package xaero.hud.minimap.player.tracker.system;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RenderedPlayerTrackerManager {
    private final Map<String, IRenderedPlayerTracker<?>> trackers = new LinkedHashMap<>();

    public synchronized void register(String name, IRenderedPlayerTracker<?> tracker) {
        if (trackers.containsKey(name)) throw new IllegalArgumentException("Player tracker already registered: " + name);
        trackers.put(name, tracker);
    }

    /** The registered trackers, in order (host side). */
    public synchronized Map<String, IRenderedPlayerTracker<?>> trackers() {
        return java.util.Collections.unmodifiableMap(new LinkedHashMap<>(trackers));
    }
}
