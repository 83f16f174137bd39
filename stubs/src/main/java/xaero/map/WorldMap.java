/*
 * Stand-in for Xaero's World Map WorldMap (class (the world map mod instance)): its tracker system manager,
 * null until the mod is set up.
 */
package xaero.map;

import xaero.map.radar.tracker.system.PlayerTrackerSystemManager;

public class WorldMap {
    public static PlayerTrackerSystemManager playerTrackerSystemManager;

    /** Sets the world map up, as its loading does. */
    public WorldMap() {
        playerTrackerSystemManager = new PlayerTrackerSystemManager();
    }
}
