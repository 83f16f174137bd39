/*
 * Stand-in for Xaero's World Map IPlayerTrackerSystem (interface): a source of players the world map shows.
 */
package xaero.map.radar.tracker.system;

import java.util.Iterator;

public interface IPlayerTrackerSystem<P> {
    ITrackedPlayerReader<P> getReader();

    Iterator<P> getTrackedPlayerIterator();
}
