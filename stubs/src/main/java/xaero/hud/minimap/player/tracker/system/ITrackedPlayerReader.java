/*
 * Stand-in for Xaero's Minimap ITrackedPlayerReader (interface).
 */
package xaero.hud.minimap.player.tracker.system;

public interface ITrackedPlayerReader<P> {
}
