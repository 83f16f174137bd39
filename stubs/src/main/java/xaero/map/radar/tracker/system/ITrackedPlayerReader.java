/*
 * Stand-in for Xaero's World Map ITrackedPlayerReader (interface).
 */
package xaero.map.radar.tracker.system;

public interface ITrackedPlayerReader<P> {
}
