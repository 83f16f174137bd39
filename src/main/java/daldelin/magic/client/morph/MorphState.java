/*
 * Tracks per-player transformation phases keyed by UUID and timed against
 * WolfAnimatable.clientTick. begin records the start tick, duration and direction. progress turns
 * elapsed ticks plus the partial tick into a 0..1 fraction, or -1 when there is no phase or it has
 * ended. humanThreshold and wolfThreshold cut that fraction into overlapping windows, mirrored
 * when turning back to human. tick prunes expired entries.
 */
package daldelin.magic.client.morph;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;

import daldelin.magic.client.render.WolfAnimatable;

@Environment(EnvType.CLIENT)
public final class MorphState {

    private MorphState() {}

    @Environment(EnvType.CLIENT)
    private record Phase(long startTick, int duration, boolean toWolf) {}

    private static final Map<UUID, Phase> PHASES = new ConcurrentHashMap<>();

    /**
     * The human window ends at 0.55 and the wolf window starts at 0.45, so both forms show between
     * 0.45 and 0.55.
     */
    public static final float WOLF_IN = 0.45f;
    public static final float HUMAN_OUT = 0.55f;

    public static void begin(UUID id, int durationTicks, boolean toWolf) {
        // A null id or non-positive duration is ignored, which also keeps the division in progress
        // from using zero.
        if (id == null || durationTicks <= 0) return;
        // put replaces any running phase for this player, restarting from the current tick.
        PHASES.put(id, new Phase(WolfAnimatable.clientTick(), durationTicks, toWolf));
    }

    public static float progress(UUID id, float partialTick) {
        Phase p = PHASES.get(id);
        if (p == null) return -1f;
        // Example: started at 100, duration 20, now 110, partial 0.5: elapsed 10.5 and t 0.525.
        float elapsed = WolfAnimatable.clientTick() - p.startTick + partialTick;
        float t = elapsed / p.duration;
        // A finished phase reads as -1 even before tick removes it.
        if (t >= 1f) return -1f;
        return class_3532.method_15363(t, 0f, 1f);
    }

    public static void tick() {
        long now = WolfAnimatable.clientTick();
        // Uses whole ticks without a partial tick; an entry goes once elapsed reaches its
        // duration.
        PHASES.entrySet().removeIf(e -> now - e.getValue().startTick >= e.getValue().duration);
    }

    public static boolean active(UUID id) { return PHASES.containsKey(id); }

    public static boolean toWolf(UUID id) {
        Phase p = PHASES.get(id);
        // With no phase the direction defaults to toward wolf.
        return p == null || p.toWolf;
    }

    public static float humanThreshold(UUID id, float partialTick) {
        float t = progress(id, partialTick);
        if (t < 0f) return -1f;
        // Mirroring t makes a return to human play the same windows backwards.
        if (!toWolf(id)) t = 1f - t;
        if (t >= HUMAN_OUT) return -1f;
        // Example: t 0.275 gives 0.5, and any t of 0.55 or more gives -1.
        return class_3532.method_15363(t / HUMAN_OUT, 0f, 1f);
    }

    public static float wolfThreshold(UUID id, float partialTick) {
        float t = progress(id, partialTick);
        if (t < 0f) return -1f;
        if (!toWolf(id)) t = 1f - t;
        if (t <= WOLF_IN) return -1f;
        // Example: t 0.725 gives (0.725 - 0.45) / 0.55 = 0.5, and any t of 0.45 or less gives -1.
        return class_3532.method_15363((t - WOLF_IN) / (1f - WOLF_IN), 0f, 1f);
    }

    /**
     * A null id is ignored.
     */
    public static void forget(UUID id) {
        if (id != null) PHASES.remove(id);
    }

    public static void clear() { PHASES.clear(); }
}
