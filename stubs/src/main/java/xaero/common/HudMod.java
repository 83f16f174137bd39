/*
 * Stand-in for Xaero's Minimap HudMod (abstract class (the minimap mod instance)): the instance, once made,
 * with its player tracker manager.
 */
package xaero.common;

import xaero.hud.minimap.player.tracker.system.RenderedPlayerTrackerManager;

public abstract class HudMod {
    public static HudMod INSTANCE;

    private final RenderedPlayerTrackerManager playerTracker = new RenderedPlayerTrackerManager();

    protected HudMod() {
        INSTANCE = this;
    }

    public RenderedPlayerTrackerManager getPlayerTracker() {
        return playerTracker;
    }
}
