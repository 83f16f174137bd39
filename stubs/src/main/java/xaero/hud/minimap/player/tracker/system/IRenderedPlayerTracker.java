/*
 * Stand-in for Xaero's Minimap IRenderedPlayerTracker (interface).
 */
package xaero.hud.minimap.player.tracker.system;

public interface IRenderedPlayerTracker<P> {
}
