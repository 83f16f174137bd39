/*
 * Stand-in for Xaero's World Map IPlayerTrackerSystem (interface).
 */
package xaero.map.radar.tracker.system;

public interface IPlayerTrackerSystem<P> {
}
