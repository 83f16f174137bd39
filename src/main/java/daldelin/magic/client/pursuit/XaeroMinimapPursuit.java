/*
 * Shows the current pursuit marks on the Xaero Minimap as a player tracker. PursuitClient calls
 * register on each client tick until it returns true or throws. After that, the tracker hands out
 * marks through getTrackedPlayerIterator. The shared READER gives each mark's id, position and
 * dimension, taken from whatever list apply last published.
 */
package daldelin.magic.client.pursuit;

import java.util.Iterator;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_5321;

import xaero.common.HudMod;
import xaero.hud.minimap.player.tracker.system.IRenderedPlayerTracker;
import xaero.hud.minimap.player.tracker.system.ITrackedPlayerReader;

/** Адаптер к Xaero Minimap: маяки группы как «трекеры игроков». */
@Environment(EnvType.CLIENT)
final class XaeroMinimapPursuit implements IRenderedPlayerTracker<PursuitClient.Mark> {

    /**
     * One stateless reader is shared by every instance and maps each Mark component straight to
     * the matching getter.
     */
    private static final ITrackedPlayerReader<PursuitClient.Mark> READER =
            new ITrackedPlayerReader<>() {
                @Override public UUID getId(PursuitClient.Mark m) { return m.id(); }
                @Override public double getX(PursuitClient.Mark m) { return m.x(); }
                @Override public double getY(PursuitClient.Mark m) { return m.y(); }
                @Override public double getZ(PursuitClient.Mark m) { return m.z(); }
                @Override public class_5321<class_1937> getDimension(PursuitClient.Mark m) { return m.dim(); }
            };

    /** Пытается зарегистрировать трекер в Xaero. true = получилось. */
    static boolean register() {
        // Returns false while the HUD or its tracker manager is not built yet, so PursuitClient
        // tries again on a later tick.
        if (HudMod.INSTANCE == null || HudMod.INSTANCE.getPlayerTracker() == null) return false;
        // PursuitClient stops calling once this returns true, so the tracker is registered at most
        // once per client run.
        HudMod.INSTANCE.getPlayerTracker().register("daldelin_pursuit", new XaeroMinimapPursuit());
        return true;
    }

    @Override
    public ITrackedPlayerReader<PursuitClient.Mark> getReader() { return READER; }

    @Override
    public Iterator<PursuitClient.Mark> getTrackedPlayerIterator() { return PursuitClient.marks().iterator(); }
}
