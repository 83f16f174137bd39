/*
 * Stand-in for Xaero's minimap and world map mods in a run: each is set up only when the run
 * includes it (-Dstandin.mods=xaerominimap,xaeroworldmap), and while the HUD is drawn each map reads
 * every registered tracker's players through the tracker's reader; the host prints them.
 */
package standin.host;

import java.util.Iterator;
import java.util.Locale;

import xaero.common.HudMod;
import xaero.map.WorldMap;

final class XaeroMaps {
    private XaeroMaps() {}

    /** Sets up the maps the run includes, as their mods' loading does. */
    static void load() {
        if (standin.loader.Launch.isModLoaded("xaerominimap")) new HudMod() {};
        if (standin.loader.Launch.isModLoaded("xaeroworldmap")) new WorldMap();
    }

    /** Prints {@code map minimap|worldmap TRACKER UUID X Y Z DIMENSION} for each tracked player. */
    static void print() {
        if (HudMod.INSTANCE != null) HudMod.INSTANCE.getPlayerTracker().trackers().forEach((name, t) -> minimap(name, t));
        if (WorldMap.playerTrackerSystemManager != null) WorldMap.playerTrackerSystemManager.systems().forEach((name, s) -> worldMap(name, s));
    }

    private static <P> void minimap(String name, xaero.hud.minimap.player.tracker.system.IRenderedPlayerTracker<P> t) {
        var r = t.getReader();
        for (Iterator<P> it = t.getTrackedPlayerIterator(); it.hasNext(); ) {
            P p = it.next();
            line("minimap", name, r.getId(p), r.getX(p), r.getY(p), r.getZ(p), r.getDimension(p).method_29177());
        }
    }

    private static <P> void worldMap(String name, xaero.map.radar.tracker.system.IPlayerTrackerSystem<P> s) {
        var r = s.getReader();
        for (Iterator<P> it = s.getTrackedPlayerIterator(); it.hasNext(); ) {
            P p = it.next();
            line("worldmap", name, r.getId(p), r.getX(p), r.getY(p), r.getZ(p), r.getDimension(p).method_29177());
        }
    }

    private static void line(String map, String name, Object id, double x, double y, double z, Object dim) {
        System.out.printf(Locale.ROOT, "map %s %s %s %.2f %.2f %.2f %s%n", map, name, id, x, y, z, dim);
    }
}
