/*
 * Does the same job as the minimap adapter but for Xaero World Map's tracker system. It reads the
 * same shared mark list, so both maps show identical marks.
 */
package daldelin.magic.client.pursuit;

import java.util.Iterator;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_5321;

import xaero.map.WorldMap;
import xaero.map.radar.tracker.system.IPlayerTrackerSystem;
import xaero.map.radar.tracker.system.ITrackedPlayerReader;

/** Адаптер к Xaero World Map. */
@Environment(EnvType.CLIENT)
final class XaeroWorldMapPursuit implements IPlayerTrackerSystem<PursuitClient.Mark> {

    private static final ITrackedPlayerReader<PursuitClient.Mark> READER =
            new ITrackedPlayerReader<>() {
                @Override public UUID getId(PursuitClient.Mark m) { return m.id(); }
                @Override public double getX(PursuitClient.Mark m) { return m.x(); }
                @Override public double getY(PursuitClient.Mark m) { return m.y(); }
                @Override public double getZ(PursuitClient.Mark m) { return m.z(); }
                @Override public class_5321<class_1937> getDimension(PursuitClient.Mark m) { return m.dim(); }
            };

    static boolean register() {
        // The manager is a static field that stays null until World Map sets it; returning false
        // keeps PursuitClient retrying on later ticks.
        if (WorldMap.playerTrackerSystemManager == null) return false;
        // Uses the same key as the minimap tracker and runs at most once, because PursuitClient
        // stops calling after true.
        WorldMap.playerTrackerSystemManager.register("daldelin_pursuit", new XaeroWorldMapPursuit());
        return true;
    }

    @Override
    public ITrackedPlayerReader<PursuitClient.Mark> getReader() { return READER; }

    @Override
    public Iterator<PursuitClient.Mark> getTrackedPlayerIterator() { return PursuitClient.marks().iterator(); }
}
